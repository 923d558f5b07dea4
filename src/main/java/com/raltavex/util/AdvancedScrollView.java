package com.raltavex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.Arrays;
import java.util.Hashtable;

public class AdvancedScrollView extends ScrollView {

  public int groupSize; // so luong toi da cua 1 group
  public Hashtable<String, Object> lineBox = new Hashtable<String, Object>(); // chua cac AView dang chon - chua chon - lych su

  private int width_;
  private int height_;
  private int top_;
  private int left_;
  public RelativeLayout realMother;
  public boolean TEST_MODE;
  public int showline;
  public AView cGroupTop = null;
  public AView cGroupBottom = null;
  public Object pocket;
  public Handler scrollHandler = null; // use to communicate with owner item
  public String handleName;
  Rect m_rect;
  public static int SCROLLMODE_TOP = 1;
  public static int SCROLLMODE_BOTTOM = 2;
  private int currentPage;
  public int getCurrentPage() { return currentPage; }

  // KHAI BAO THEM
  public int realMotherWidth = 0;
  public int realMotherHeight = 0;
  public int leftToBeForNewOne = 0;
  public int groupCount = 0;

  public int getLeft_() {
    return left_;
  }
  public int getTop_() {
    return top_;
  }
  public int getWidth_() {
    return width_;
  }
  public int getHeight_() {
    return height_;
  }

  public void setLeft_(int obj) {
    left_ = obj;
    affectSizeAxis();
  }
  public void setTop_(int obj) {
    top_ = obj;
    affectSizeAxis();
  }
  public void setSize(int w, int h) {
    width_ = w;
    height_ = h;
    affectSizeAxis();
  }
  public void affectSizeAxis() {
    ViewUtil.setSizeAxisOf(this, left_, top_, width_, height_);
  }

  public Object pocketExtend = null;

  /**
   * Khoi tao noi man hinh scroll voi noi dung nhieu AView.
   *
   * @param left_
   */
  public AdvancedScrollView(int left_, int top_, int width_, int height_, Context context, String handleName, Object pocket, int groupSize, int showline,
      boolean TEST_MODE) {
    super(context);

    this.TEST_MODE = TEST_MODE;
    this.showline = showline;

    this.groupSize = groupSize;

    this.setSize(width_, height_);
    this.setTop_(top_);
    this.setLeft_(left_);

    this.pocket = pocket;

    this.handleName = handleName == null ? "" : handleName;

    // create mother
    realMother = new RelativeLayout(context); // create fake

    realMotherWidth = this.getWidth_();
    realMotherHeight = 0;

    // The mother is the only direct child, so getChildAt(0) in checkIsLocatedAtFooter is this
    // view. It stays hidden until the first line is added.
    this.realMother.setId(1); // mother always be first
    this.realMother.setVisibility(View.GONE);

    this.addView(realMother); // parrent always be 1
  }

  /**
   * Returns true when the bookkeeping disagrees: a group's height is not the sum of its lines, the
   * mother's height is not the sum of groups, lineBox does not match the line count, or the cached
   * top and bottom groups differ from the ones found by position.
   */
  public boolean checkError() {
    boolean result = false;

    int sumHeightMother = 0;
    int sumItem = 0;

    for (int igroup = 0; igroup < this.realMother.getChildCount(); igroup++) {
      AView group = (AView) this.realMother.getChildAt(igroup);

      int totalItem = group.getChildCount();

      int sumHeightGroup = 0;

      for (int iitem = 0; iitem < totalItem; iitem++) {
        sumItem += 1;
        AView item = (AView) group.getChildAt(iitem);
        sumHeightGroup += item.getHeight_();
      }

      if(sumHeightGroup != group.getHeight_()) {
        result = true;
      }

      sumHeightMother += group.getHeight_();
    }

    if(sumHeightMother != realMotherHeight) {
      result = true;
    }

    if(sumItem != lineBox.size()) {
      result = true;
    }

    if(this.cGroupBottom == null ? !(this.getBottomGroup() == null) : !this.cGroupBottom.equals(this.getBottomGroup())) {
      result = true;
    }

    if(this.cGroupTop == null ? !(this.getTopGroup() == null) : !this.cGroupTop.equals(this.getTopGroup())) {
      result = true;
    }

    if (this.realMother.getChildCount() > 0 && (this.cGroupTop == null || this.cGroupBottom == null)) {
      result = true;
    }
    
    if (this.realMother.getChildCount() == 1 && (this.cGroupTop == null || this.cGroupBottom == null || (this.cGroupTop == null || this.cGroupBottom == null || !this.cGroupBottom.equals(this.cGroupTop)))) {
      result = true;
    }

    return result;
  }

  public AView getLineWithName(String handleName) {
    Object tmp = this.lineBox.get(handleName);
    return tmp != null ? (AView) tmp : null;
  }
  
  
  public int getStartAt() {
    // Example with showline 10: page 0 gives 0, page 1 gives 1, page 2 gives 11.
    int startAt = (this.getShowLine() * this.getCurrentPage()) - (showline - 1);
    return startAt < 0 ? 0 : startAt;
  }
  
  public int getShowLine() {
    // Page 0 counts as one line.
    return this.getCurrentPage() == 0 ? 1 : showline;
  }
  
  public void resetPage() {
    this.currentPage = 0;
  }
  
  public void plusPage() {
    this.currentPage++;
  }

  public boolean isNeedToFillMore() { // ko scroll dc thi phai load them
    boolean result = false;

    // Content shorter than the view cannot scroll, so more lines must be loaded.
    result = this.getHeight_() > realMotherHeight;

    return result;
  }

  public int getColor() {
    if (this.TEST_MODE == true) {
      int colorBox[] = new int[7];
      // alpha
      int alpha = 255;
      colorBox[0] = Color.argb(alpha, 225, 0, 0); // red deep
      colorBox[1] = Color.argb(alpha, 225, 100, 0);
      colorBox[2] = Color.argb(alpha, 225, 225, 0);
      colorBox[3] = Color.argb(alpha, 0, 225, 0);
      colorBox[4] = Color.argb(alpha, 0, 225, 225);
      colorBox[5] = Color.argb(alpha, 0, 0, 225);
      colorBox[6] = Color.argb(alpha, 225, 0, 225);
      // This wraps groupCount back to 0 at 7, so the colours cycle through the seven entries.
      groupCount = 7 <= groupCount ? 0 : groupCount; // de quay lai group 0 :P

      return colorBox[groupCount];
    } else {
      return Color.BLACK;
    }
  }

  public void removeLineWidthName(String handleName) {
    Object tmp = this.lineBox.get(handleName);
    if (tmp != null) {
      removeLine((AView) tmp);
    }
  }

  /**
   * line se bi xoa khoi group.
   *
   * @param line
   */
  public static void removeLine(AView line) {
    if (line != null) {

      // This relies on the layout line → group → realMother → this scroll view. Only lines added
      // through addLineTop or addLineBottom fit it.
      AView group = (AView) line.getParent(); // chac chan phai co cha

      AdvancedScrollView scroll = (AdvancedScrollView) ((RelativeLayout) group.getParent()).getParent(); // mother!!!

      scroll.lineBox.remove(line.handleName);

      int ppixel = line.getHeight_();
      int beforetop = line.getTop_(); // vi tri ban dau so voi he toa do cha

      line.suicide(); // again!!!

      if (group.getChildCount() == 0) {// group sap bi xoa kai dung rui
        int GROUP = 0;

        // GROUP 3 marks the only group, which is both top and bottom; 1 marks only top; 2 marks
        // only bottom.
        if (group.equals(scroll.cGroupBottom) && group.equals(scroll.cGroupTop)) { // 1 group ma no co mc
          GROUP = 3;
        }

        GROUP = GROUP == 0 && group.equals(scroll.cGroupTop) ? 1 : GROUP;
        GROUP = GROUP == 0 && group.equals(scroll.cGroupBottom) ? 2 : GROUP;

        // sort item nay' trc khi remove de bt vi tri ma bo cuc mother change
        int ppixel_ = group.getHeight_();
        int beforetop_ = group.getTop_();

        group.suicide();

        // tinh toan lai tu` vi tri` ma gr do ma~ roi
        scroll.sortAllMoreFast("", ppixel_, beforetop_); // sap xep "pixel" nay' xuong mother

        // bat cac cGroup len
        if (GROUP == 1) {
          scroll.cGroupTop = scroll.getTopGroup();
        }
        if (GROUP == 2) {
          scroll.cGroupBottom = scroll.getBottomGroup();
        }
        if (GROUP == 3) {
          scroll.cGroupTop = scroll.cGroupBottom = scroll.getTopGroup();
        }
      } else {
        // sort item nay' trc khi remove de bt vi tri ma bo cuc mother change
        scroll.sortAllMoreFast(group, ppixel, beforetop); // sap xep "ppixel" nay' xuong mother va xuong ca group luon
      }
    }
  }

  public AView createNewGroup(int top_) {
    AView group = new AView(this.leftToBeForNewOne, top_, realMotherWidth, 0, this.realMother.getContext(), "", null); // phat trien dan` dan` xuong
    group.setBackgroundColor(this.getColor());

    this.groupCount++;

    if (this.realMother.getChildCount() == 0) {
      this.cGroupTop = this.cGroupBottom = group;
    } else {
      if (top_ == 0) {
        cGroupTop = group;
      } else {
        cGroupBottom = group;
      }
    }

    return group;
  }

  public void setReachedBottomAndTop(Handler handler) {
    this.scrollHandler = handler;
  }

  public void moveBy(int pixel) { // int : pixel here not dp
    this.scrollBy(0, ViewUtil.size(pixel));
  }

  /**
   * tra ve AView bottom.
   *
   * @return
   */
  public AView getBottomGroup() {
    int totalGroup = this.realMother.getChildCount();
    Object last = AdvancedScrollView.getViewAt(this.realMother, totalGroup - 1);
    if (last != null) {
      return last == null ? null : (AView) last;
    } else {
      return null;
    }
  }

  /**
   * take with topgroup on cosmetic.
   *
   * @return
   */
  public AView getTopGroup() {
    AView topGroup = null;
    // The first group whose top is 0 is the one shown at the top.
    for (int i = 0; topGroup == null && i < realMother.getChildCount(); i++) {
      AView group = (AView) this.realMother.getChildAt(i);
      if (group.getTop_() == 0) {
        topGroup = group;
      }
    }
    return topGroup;
  }

  /**
   * Check xem co can tao 1 group moi ko.
   *
   * @param group group can check
   * @return true : co can tao moi
   */
  public boolean needToCreateNewGroup(AView group) {
    boolean result = false;

    if (group != null) {
      // A group is full only at exactly groupSize lines.
      result = group.getChildCount() == groupSize;
    } else {
      // first check
      this.realMother.setVisibility(View.VISIBLE);
      result = true; // ban dau chua dc tao
    }

    return result;
  }

  /**
   * Uu tien group nao moi tao group do`.
   *
   * @param line
   */
  public void addLineBottom(AView line) {

    if (line != null) {

      boolean needToCreateNew = true;

      AView group = cGroupBottom;

      needToCreateNew = needToCreateNewGroup(group);

      // IF need to create new group
      if (needToCreateNew) {
        // Only whether this value is zero matters here: non-zero makes createNewGroup mark the
        // group as cGroupBottom. The real top is set once the line is in.
        group = createNewGroup(realMotherHeight * 2); // tao group moi nhung chua add vao mother
        this.realMother.addView(group);
      }

      if (group != null) {

        int top_ = 0;

        if (!needToCreateNew) {
          top_ = group.getHeight_();
        }

        checkName(line);

        line.setLeft_(0);
        line.setTop_(top_); // vi tri con so voi group
        line.setSize(realMotherWidth, line.getHeight_()); // phai size part lai moi dc

        // add into group      
        group.addView(line);
        lineBox.put(line.handleName, line);

        group.setSize(group.getWidth_(), top_ + line.getHeight_());

        if (needToCreateNew) {
          // The group's top is the mother's height from before this line, so it sits right under
          // the last group.
          group.setTop_(this.realMotherHeight); // vi tri so voi mother
        }

        // and update mother
        realMotherHeight += line.getHeight_();

        // last and important
        updateSize();

      }
    }
  }

  /**
   * Uu tien group nao be nhat.
   *
   * @param line
   */
  public void addLineTop(AView line) {

    if (line != null) {

      boolean needToCreateNew = true;

      AView group = cGroupTop;

      needToCreateNew = needToCreateNewGroup(group);

      // IF need to create new group
      if (needToCreateNew) {
        group = createNewGroup(0); // tao group moi nhung chua add vao mother
        this.realMother.addView(group);
      }

      if (group != null) {

        checkName(line);

        // make sure input line
        if (line.getLeft_() != 0)
          line.setLeft_(0); // vi tri con so voi group
        if (line.getTop_() != 0) line.setTop_(0); // vi tri con so voi group
        if (line.getWidth_() != realMotherWidth) {
          line.setSize(realMotherWidth, line.getHeight_()); // phai size part lai moi dc
        }

        if (!needToCreateNew) {
          // dang deploy hang moi up len 1 hang moi tuong tu ***-***
          for (int i = 0; i < group.getChildCount(); i++) {
            AView item = (AView) group.getChildAt(i);
            item.setTop_(item.getTop_() + line.getHeight_());
          }
        }

        // add into group      
        group.addView(line);
        lineBox.put(line.handleName, line);

        // New group height is the line plus the old height, or the line alone when the group is
        // new.
        int top_ = line.getHeight_() + (!needToCreateNew ? group.getHeight_() : 0);

        group.setSize(group.getWidth_(), top_);

        // push every other group down by the new line's height
        for (int i = 0; i < this.realMother.getChildCount(); i++) {
          AView otherGroup = (AView) this.realMother.getChildAt(i);
          if (!otherGroup.equals(group)) {
            otherGroup.setTop_(otherGroup.getTop_() + line.getHeight_());
          }
        }

        // and update mother
        realMotherHeight += line.getHeight_();

        // last and important
        updateSize();

      }
    }
  }

  public void updateSize() {
    try {
      // Sizes are kept in units that ViewUtil.size converts. Any exception, such as missing layout
      // params, leaves the size unchanged.
      ViewGroup.LayoutParams params = this.realMother.getLayoutParams();
      params.width = ViewUtil.size(realMotherWidth);
      params.height = ViewUtil.size(realMotherHeight);
      this.realMother.setLayoutParams(params);
    } catch (Exception e) {
    }
  }

  public static void checkName(AView line) {
    // Lines with no name get a generated one, because lineBox is keyed by name and a repeated name
    // replaces the earlier entry.
    if (line != null && line.handleName.equals("")) {
      line.handleName = "nonameitem_" + StringUtil.getMD5Hash(line.toString() + "_" + SimpleCrypto.randomString());
    }
  }

  /**
   * Returns the child at the given rank when children are ordered by top, smallest first. An empty
   * group or a rank outside the range gives null.
   */
  public static AView getViewAt(ViewGroup group, int position) {
    AView result = null;
    AView trueGroup;
    int totalChild = group.getChildCount();
    AView[] childs = new AView[totalChild];

    String stringPixel = "";

    for (int i = 0; i < totalChild; i++) {
      trueGroup = (AView) group.getChildAt(i);
      childs[i] = trueGroup;

      // The offset gives every top of 0 or more the same seven digits, so the string sort below
      // orders children by top. Example: tops 50 and 0 become "9000060_0" and "9000010_1", which
      // sort with child 1 first.
      int top_ = trueGroup.getTop_() + 9000010; // nhieu 0 len no khong sai be

      stringPixel += top_ + "_" + i + ",";
    }

    String[] hashPixels = stringPixel.split(",");

    // SORT!!!
    Arrays.sort(hashPixels);

    for (int i = 0; result == null && i < hashPixels.length; i++) {
      if (!hashPixels[i].equals("")) {

        // The part after "_" is the child's index from the first loop, so ties in top fall back to
        // string order of the index.
        int pos = Integer.parseInt(hashPixels[i].split("_")[1]);

        if (i == position) {
          result = childs[pos];
        }
      }

    }

    return result;

  }

  /**
   * Danh cho bo cuc Line.
   *
   * @param obj
   */
  public void liftUp(Object obj, int pixel, int top_) {

    if (obj != null && pixel > 0) {

      // cast from obj to ...
      if (AView.class.isInstance(obj)) {

        AView group = (AView) obj;

        // search around childs
        for (int iitem = 0; iitem < group.getChildCount(); iitem++) {
          AView item = (AView) group.getChildAt(iitem);
          // Only children strictly below top_ move. A zero or negative pixel changes nothing.
          if (item.getTop_() > top_) { // when line is cool
            item.setTop_(item.getTop_() - pixel);
          }
        }

        group.setSize(group.getWidth_(), group.getHeight_() - pixel); // shorten

      } else {

        RelativeLayout mother = (RelativeLayout) obj;

        // search around childs
        for (int igroup = 0; igroup < mother.getChildCount(); igroup++) {
          AView group = (AView) mother.getChildAt(igroup);
          if (group.getTop_() > top_) {
            group.setTop_(group.getTop_() - pixel);
          }
        }

        // shorten
        realMotherHeight -= pixel;

        // last and important
        updateSize();

      }
    }

  }

  /**
   * sort theo kieu moi +h keke
   */
  public void sortAllMoreFast(Object obj, int pixel, int top_) {

    // additional mother
    int currentY = top_;

    if (obj != null && AView.class.isInstance(obj)) {
      AView group = (AView) obj;
      // additional/get
      if (group != null) {
        liftUp(group, pixel, top_);
        // For the mother pass, only groups below this group's top should move.
        currentY = group.getTop_(); // chuan bi
      }

    }

    // final/fire
    liftUp(this.realMother, pixel, currentY);
  }

  public void suicide() {
    ViewUtil.removeView_(this);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    checkIsLocatedAtFooter();
  }

  private void checkIsLocatedAtFooter() {
    // The first draw only records the visible rect, so no bottom message is sent before there is a
    // previous rect to compare with.
    if (m_rect == null) {
      m_rect = new Rect();
      getLocalVisibleRect(m_rect);
      return;
    }

    Message m;
    int oldHeight = m_rect.bottom;
    this.getLocalVisibleRect(m_rect);
    int height = getMeasuredHeight();
    View view = getChildAt(0);

    // The message is sent only when the visible bottom has changed and now equals the content
    // height plus padding.
    if (oldHeight > 0 && height > 0 && oldHeight != m_rect.bottom && m_rect.bottom == view.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) {
      // we are at the bottom
      m = createMessageForHandler(AdvancedScrollView.SCROLLMODE_BOTTOM, this);
      if (scrollHandler != null) {
        scrollHandler.sendMessage(m);
      }
    }
  }

  public Message createMessageForHandler(int mode, Object... obj) {
    Message m = new Message();
    m.what = mode;
    // obj holds the varargs array itself, so a receiver gets an Object[] with this view at index
    // 0.
    m.obj = (Object) obj;
    return m;
  }
}
