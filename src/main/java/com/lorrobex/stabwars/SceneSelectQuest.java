/*
 * Quest-select screen: a scrolling list of quest rows, each with its number and, once cleared, a
 * clear mark, plus a scroll bar and a back button. processGL turns touch events into drags, fling
 * inertia or taps, then clamps the scroll and stores it in pixels in scrollPosYpp, which both tap
 * testing and drawGL2D read. Layout constants are reference units multiplied by h_xhdpi_height.
 * Touch y grows downward while glDrawTexfOES y grows upward, hence the repeated canvasHeight minus
 * y conversions. A quest other than the first is locked until the best score on the quest before
 * it reaches that quest's enemy count.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

final class SceneSelectQuest extends SceneBase
{
  /**
   * Static sprites are shared by all instances. selectquestImg is reused for every row by moving
   * pos_y before each draw.
   */
  private static SampleSprite selectquestImg = new SampleSprite();
  private float selectquestHeight;
  private float selectquestHeightMargin;
  private static SampleSprite selectbackImg = new SampleSprite();
  private static SampleSprite clear001Img = new SampleSprite();
  private static SampleSprite numberImg = new SampleSprite();
  private static SampleSprite scrollbarOnImg = new SampleSprite();
  private static SampleSprite scrollbarOffImg = new SampleSprite();
  
  private float h_xhdpi_height;
  private float questNumberWidthDraw;
  private float questNumberWidth;
  private float questNumberHeight;
  private float questNumberPosx;
  private float numberTexWidth;
  private float numberTexHeight;
  private float clear001Posxadd;
  private long start;
  private float canvasWidth;
  private float canvasWidth2;
  private float canvasHeight;
  private float scrollbarTop;
  private float scrollbarBottom;
  private float scrollbarOnHeight;
  private float selectbackPosy;
  private float buttonbackHeight;
  private final static float SCROLL_POSY_MIN = 0;
  /**
   * Rows are 100 units apart, so at maximum scroll the last row, index N-1, sits at 250 + 100(N-1)
   * - 100(N-8) = 950 units. With fewer than 8 quests this is negative, and since the max clamp
   * runs after the min clamp the scroll then rests at this negative value.
   */
  private final static float SCROLL_POSY_MAX = 100f * (GameConst.getQuestIDMax() - 8f);
  private final static long WAIT = 500;
  private final static float SCROLL_POSY_TOP = 200;
  private final static float SCROLL_POSY_BOTTOM = GameConst.XHDPI_HEIGHT - 280;
  private final static float BUTTON_QUEST_POSY = 250;
  private final static float BUTTON_QUEST_POSYADD = 100;
  /**
   * Pixels of raw touch travel, not scaled units. It is both the drag dead zone and the ceiling
   * for a touch to count as a tap.
   */
  private final static float SCROLL_POSY_MOVE_MIN = 20;
  private final static float SCROLL_POSY_SPEED_MIN = 1;
  private final static float SCROLL_TIME_MIN = 500;
  private final static float SCROLL_BAR_TOP    = 150;
  private final static float SCROLL_BAR_BOTTOM = 280+645;
  private final static float SCROLL_BAR_WIDTH  = 40;
  private final static float SCROLL_BAR_ON_HEIGHT = 200;
  private final static float SCROLL_BAR_POSX_R = 70;

  private float touchMoveTotal;
  private long scrollTimeStart;
  private boolean isScrollSpeed;
  
  private float scrollPosY;
  /**
   * Scroll offset in screen pixels, refreshed at the end of every processGL; tap tests in the next
   * frame and drawing use it.
   */
  private float scrollPosYpp;
  private float scrollPosYTop;
  private float scrollPosYBottom;
  private float[] buttonQuestPosY;
  /**
   * Last drag step in reference units. After release it is applied each frame as the fling
   * velocity.
   */
  private float scrollPosYSpeed;
  private float touchMoveY;
  
  public SceneSelectQuest()
  {
    scrollPosYSpeed = 0;
    // Sized to the quest count; startGLTexture2D fills in the positions.
    buttonQuestPosY = new float[GameConst.getQuestIDMax()];
  }

  public void startGL(GLSurfaceView glview, GL10 gl, Context context)
  {
    start = System.currentTimeMillis();
    // Entering the screen always starts at the top of the list with no fling running.
    scrollPosY = 0;
    scrollPosYSpeed = 0;
    isScrollSpeed = false;

    startGLTexture3D(glview, gl, context);
    startGLTexture2D(glview, gl);
  }

  public void startGLTexture3D(GLSurfaceView glview, GL10 gl, Context context){}
  public void startGLTexture2D(GLSurfaceView glview, GL10 gl)
  {
    canvasWidth = glview.getWidth();
    canvasHeight = glview.getHeight();
    canvasWidth2 = canvasWidth / 2;
    // Pixels per reference unit; canvasHeight is a float, so the division keeps its fraction.
    h_xhdpi_height = canvasHeight / GameConst.XHDPI_HEIGHT;
    

    // Only rows whose y lies between these two pixel bounds are drawn or can be tapped.
    scrollPosYTop = SCROLL_POSY_TOP * h_xhdpi_height;
    scrollPosYBottom = (SCROLL_POSY_BOTTOM) * h_xhdpi_height;
    
    
    float selectquestWidth  = 512 * h_xhdpi_height;
    selectquestHeight  = 64 * h_xhdpi_height;
    selectquestHeightMargin = 16 * h_xhdpi_height;
    
    for(int i=0; i < GameConst.getQuestIDMax(); i++){
      // Rows start 250 units from the top and are 100 apart, so row 0 sits at 250, row 1 at 350,
      // and row 9 at 1150, each times the scale.
      buttonQuestPosY[i] = (BUTTON_QUEST_POSY + BUTTON_QUEST_POSYADD * i) * h_xhdpi_height;
    }

    /*
     * selectquest Image
     */
    selectquestImg.setTexture(gl, glview.getResources(), R.drawable.selectquest001, 1, GL10.GL_LINEAR);
    selectquestImg.width = selectquestWidth;
    selectquestImg.height = selectquestHeight;
    
    // texHeight is negative from setTexture. Scaling by 64/512 keeps the sign, so for a 512-tall
    // bitmap -512 becomes -64 and the crop spans only the rows from 512 down to 448.
    selectquestImg.texHeight = (int) (selectquestImg.texHeight / 512f * 64);
    
    selectquestImg.pos_x = canvasWidth2 - selectquestImg.width / 2;
    // This value is overwritten per row in drawGL2D; here it just places the sprite for row 0.
    selectquestImg.pos_y = canvasHeight - buttonQuestPosY[0] + selectquestImg.height / 2 ;
    

    // The back button's y, measured from the top, is 160 units above the bottom edge; the tap test
    // uses it unconverted.
    selectbackPosy = (GameConst.XHDPI_HEIGHT - 160) * h_xhdpi_height;
    buttonbackHeight = 64 * h_xhdpi_height;
    // back Image
    selectbackImg.setTexture(gl, glview.getResources(), R.drawable.selectback002, 1, GL10.GL_LINEAR);
    selectbackImg.width = 256 * h_xhdpi_height;
    selectbackImg.height = buttonbackHeight;
    
    // The same one-band crop as the quest row, here 64 of 256 rows.
    selectbackImg.texHeight = (int) (selectbackImg.texHeight / 256f * 64);
    
    selectbackImg.pos_x = canvasWidth2 - selectbackImg.width / 2;
    selectbackImg.pos_y = canvasHeight - selectbackPosy + selectbackImg.height / 2;
    
    clear001Posxadd = -80 * h_xhdpi_height;
    clear001Img.setTexture(gl, glview.getResources(), R.drawable.clear002, 1, GL10.GL_LINEAR);
    clear001Img.width = 64 * h_xhdpi_height;
    clear001Img.height = 64 * h_xhdpi_height;
    
        
  // scrollbar
    float scrollbarWidth = SCROLL_BAR_WIDTH * h_xhdpi_height;
    float scrollbarHeight = (SCROLL_BAR_BOTTOM - SCROLL_BAR_TOP) * h_xhdpi_height;
    // The scroll bar's left edge is 70 units in from the right side of the screen.
    float scrollbarOffPosx = canvasWidth - SCROLL_BAR_POSX_R * h_xhdpi_height;
    float scrollbarOffPosy = SCROLL_BAR_BOTTOM * h_xhdpi_height;
    this.scrollbarTop    = SCROLL_BAR_TOP * h_xhdpi_height;
    this.scrollbarBottom = SCROLL_BAR_BOTTOM * h_xhdpi_height;
    this.scrollbarOnHeight = SCROLL_BAR_ON_HEIGHT * h_xhdpi_height;

    scrollbarOnImg.setTexture(gl, glview.getResources(), R.drawable.scrollbaron001, 1, GL10.GL_LINEAR);
    scrollbarOnImg.width  = scrollbarWidth;
    scrollbarOnImg.height = scrollbarOnHeight;
    scrollbarOnImg.pos_x = scrollbarOffPosx;
    
    scrollbarOffImg.setTexture(gl, glview.getResources(), R.drawable.scrollbaroff001, 1, GL10.GL_LINEAR);
    scrollbarOffImg.width  = scrollbarWidth;
    scrollbarOffImg.height = scrollbarHeight;
    scrollbarOffImg.pos_x = scrollbarOffPosx;
    scrollbarOffImg.pos_y = canvasHeight - scrollbarOffPosy;
    
    
    
    
    questNumberWidthDraw = 44 * h_xhdpi_height;
    questNumberWidth = 51 * h_xhdpi_height;
    questNumberHeight = 64 * h_xhdpi_height;
    questNumberPosx = 550 * h_xhdpi_height;
    numberImg.setTexture(gl, glview.getResources(), R.drawable.number003, 1, GL10.GL_LINEAR);
    // The number image holds several glyph cells. One cell's crop size is the full texture size
    // times ONE/ALL, and the height stays negative, keeping the flip. drawGL2D passes these to
    // DrawUtl to pick each digit.
    numberTexWidth  = numberImg.texWidth  / GameConst.NUMBER_TEXWIDTH_ALL * GameConst.NUMBER_TEXWIDTH_ONE;
    numberTexHeight = numberImg.texHeight / GameConst.NUMBER_TEXHEIGHT_ALL * GameConst.NUMBER_TEXHEIGHT_ONE;
    numberImg.texWidth =   (int)numberTexWidth;
    numberImg.texHeight = (int)numberTexHeight;
    numberImg.width = questNumberWidth;
    numberImg.height =questNumberHeight;
    
  }

  public void processGL(GL10 gl, GLSurfaceView glview, long ms_per_frame)
  {
    // タッチイベントを取得
    final MotionEvent event = SampleGlView.event();
    float touchY;

    // During the first 500 ms events are ignored, but inertia and clamping below still run.
    if (WAIT < System.currentTimeMillis() - start){
      if (event != null) {
        // Touch y is in pixels measured from the top, the same frame as buttonQuestPosY.
        touchY = event.getY();
        //タッチダウン、ムーブの時
        if(event.getAction() == MotionEvent.ACTION_DOWN){
          // A new press stops any fling and starts the timer that decides whether the release
          // counts as a tap.
          isScrollSpeed = false;
          touchMoveTotal = 0;
          touchMoveY = touchY;
          scrollPosYSpeed = 0;
          
          scrollTimeStart = System.currentTimeMillis();
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE){
          // The first 20 pixels of travel do not scroll. With steps of 8 pixels, totals reach 8,
          // 16 and 24 on the first three moves, and the list starts moving on the fourth.
          if(touchMoveTotal > SCROLL_POSY_MOVE_MIN){
            // Pixel deltas become reference units, so the list moves with the finger.
            scrollPosY = scrollPosY + (touchMoveY - touchY) / h_xhdpi_height;
            // Only the latest step is kept, so the fling speed reflects the last move event before
            // release.
            scrollPosYSpeed = (touchMoveY - touchY) / h_xhdpi_height;
          }
          touchMoveTotal += Math.abs(touchMoveY - touchY);
          touchMoveY = touchY;
        }
        //タッチアップの時
        else if(event.getAction() == MotionEvent.ACTION_UP){
          // Set on every release. After a pure tap the speed is still 0 from the press, so no
          // fling follows.
          isScrollSpeed = true;
          // A release counts as a tap only if it comes within 500 ms of the press and after less
          // than 20 pixels of total travel.
          if(SCROLL_TIME_MIN > System.currentTimeMillis() - scrollTimeStart && touchMoveTotal < SCROLL_POSY_MOVE_MIN){
            for(int i=0; i < GameConst.getQuestIDMax(); i++){
              // 表示されていて、タッチされたらそれを選択
              float quest_y = buttonQuestPosY[i] - scrollPosYpp;
              // A row responds when it is inside the visible band and the touch falls within one
              // row height plus a margin above its y, or within the margin below it.
              if(quest_y >= scrollPosYTop && quest_y <= scrollPosYBottom &&
                  touchY > quest_y - selectquestHeight - selectquestHeightMargin &&
                  touchY < quest_y + selectquestHeightMargin
                  ){
                // 未クリアで選択しようとしていたら選択しない
                if(i != 0 && PlayLog.getBestScore(i-1) < GameConst.getEnemyMax(i-1)){
                  Sounds.playTouchNG();
                }
                else{
                  Sounds.playTouchOK();
                  PlayLog.setQuestID(i);
                  // ゲームへ
                  SampleRenderer.changeScene(GameConst.SCENE_ID_PLAY);
                }
                // Returning after a hit skips the inertia and clamp for this frame.
                return ;
              }
            }
            //戻るボタンの処理
            if(touchY > selectbackPosy-buttonbackHeight && touchY < selectbackPosy+buttonbackHeight){
              Sounds.playTouchOK();
              // タイトルへ
              SampleRenderer.changeScene(GameConst.SCENE_ID_TITLE);
              return ;
            }
          }
        }
      }
    }
    // スクロール
    if(isScrollSpeed && Math.abs(scrollPosYSpeed) > SCROLL_POSY_SPEED_MIN){
      // Inertia decays by 10% per frame, independent of ms_per_frame. A speed of 10 falls to 9,
      // then 8.1, and so on, and stops after 22 frames once it is no longer above 1.
      scrollPosY += scrollPosYSpeed;
      scrollPosYSpeed *= 0.9f;
    }
    if(scrollPosY < SCROLL_POSY_MIN) scrollPosY = SCROLL_POSY_MIN;
    if(scrollPosY > SCROLL_POSY_MAX) scrollPosY = SCROLL_POSY_MAX;
      
    // Converted once here so every row in drawing and tap tests uses the same pixel offset.
    scrollPosYpp = scrollPosY * h_xhdpi_height;
  }
  
  public void drawGL3D(GL10 gl)
  {
  }
  
  public void drawGL2D(GL10 gl)
  {
    // 選択iconと背景
    for (int i=0; i < GameConst.getQuestIDMax(); i++){
      float quest_y = buttonQuestPosY[i] - scrollPosYpp;
      // Converts the row's top-down y into the bottom-up y glDrawTexfOES needs. It is set before
      // the visibility test, so the sprite keeps the last row's position after the loop.
      selectquestImg.pos_y = canvasHeight - quest_y + selectquestImg.height / 2; 
      
      
      if(quest_y >= scrollPosYTop && quest_y <= scrollPosYBottom){
        // 選択ボタンの描画
        // 未クリアで選択できないものは暗く表示
        if(i != 0 && PlayLog.getBestScore(i-1) < GameConst.getEnemyMax(i-1)){
          selectquestImg.colorR = 0x4000;
          selectquestImg.colorG = 0x4000;
          selectquestImg.colorB = 0x4000;
          selectquestImg.colorA = 0x4000;
          numberImg.colorR = 0x4000;
          numberImg.colorG = 0x4000;
          numberImg.colorB = 0x4000;
          numberImg.colorA = 0x4000;
        }
        else{
          selectquestImg.colorR = 0x10000;
          selectquestImg.colorG = 0x10000;
          selectquestImg.colorB = 0x10000;
          selectquestImg.colorA = 0x10000;
          numberImg.colorR = 0x10000;
          numberImg.colorG = 0x10000;
          numberImg.colorB = 0x10000;
          numberImg.colorA = 0x10000;
        }
          
        selectquestImg.draw(gl);
        // The displayed quest number is i+1, so the list reads from 1.
        DrawUtl.drawNumberGL3_keta(gl, numberImg, i+1, questNumberPosx,selectquestImg.pos_y, questNumberWidthDraw, numberTexWidth, numberTexHeight, 3);
        // クリア済みだったら
        if(PlayLog.getBestScore(i) >= GameConst.getEnemyMax(i)){
          // The clear mark sits 80 units to the left of the row sprite, at the same height.
          clear001Img.pos_x = selectquestImg.pos_x + clear001Posxadd;
          clear001Img.pos_y = selectquestImg.pos_y;
          clear001Img.draw(gl);
        }
      }
    }
    
    // scrollbar
    float scrollbarOnTop      = scrollbarTop + scrollbarOnHeight
    + (scrollbarBottom - scrollbarTop - scrollbarOnHeight) * (scrollPosY / (SCROLL_POSY_MAX - SCROLL_POSY_MIN));
    // In top-down pixels scrollbarOnTop is the thumb's lower edge, moving with scroll from
    // scrollbarTop + thumb height (fraction 0) to scrollbarBottom (fraction 1); its upper edge is
    // one thumb height above. The off track is split around the thumb, above and below it.
    float scrollbarOnBottom   = scrollbarOnTop - scrollbarOnHeight;
    float scrollbarOff0Height = scrollbarOnBottom - scrollbarTop;
    float scrollbarOff1Height = scrollbarBottom - scrollbarOnTop;
    
    // One sprite draws both track pieces by changing its height and y. Its crop stays the full
    // texture, so the image stretches to fit, and a piece of zero or negative height is skipped.
    if(scrollbarOff0Height > 0){
      scrollbarOffImg.pos_y = canvasHeight - (scrollbarOnBottom);
      scrollbarOffImg.height = scrollbarOff0Height;
      scrollbarOffImg.draw(gl);
    }
    
    if(scrollbarOff1Height > 0){
      scrollbarOffImg.pos_y = canvasHeight - (scrollbarBottom);
      scrollbarOffImg.height = scrollbarOff1Height;
      scrollbarOffImg.draw(gl);
    }
    
    // The thumb's bottom-up y is its lower edge, and it extends upward by scrollbarOnHeight.
    scrollbarOnImg.pos_y = canvasHeight - (scrollbarOnTop);
    scrollbarOnImg.draw(gl);

    
    // The back button is drawn last, on top of any row that overlaps it.
    selectbackImg.draw(gl);
  }
  
}
