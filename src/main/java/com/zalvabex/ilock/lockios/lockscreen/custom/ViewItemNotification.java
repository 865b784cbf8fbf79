/*
 * Builds one lock-screen notification row in code and handles swiping it left to reveal a Clear
 * button. The constructor lays out a rounded row (LayoutItem) holding the app icon, title, time,
 * text and an optional picture, plus a Clear button parked off to the right. setItemNotification
 * fills the row and hands on to updateNotification, which stores the item that timeToString,
 * open() and the clear/open callbacks read later. LayoutItem sorts each touch into a tap, a
 * horizontal drag or a vertical drag and reports through ItemTouchResult to onMove, onUp, open and
 * close, which slide the row and the button together. setNotificationResult must be called before
 * the first touch, since those paths use notificationResult and myScrollView directly.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.MyScrollView;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.custom.TextL;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.item.ItemApplication;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;
import com.zalvabex.ilock.lockios.utils.CheckUtils;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

import java.io.File;
import java.util.Calendar;

public class ViewItemNotification extends RelativeLayout {
    LayoutItem llItem;
    ImageView imIcon;
    TextB tvTitle;
    TextL tvTime;
    TextL tvContent;
    TextM tvClear;
    ImageView imContent;

    /**
     * Distance the Clear button is pushed right to hide it, and how far the row slides left when
     * open: the button width plus the gap pa. On a 1080 px wide screen this is 245 + 29 = 274 px.
     */
    int tranClear;
    /**
     * Item shown last; timeToString, open() and the clear/open callbacks read it, so
     * updateNotification must have run before any of them.
     */
    ItemNotification notification;
    private MyScrollView myScrollView;
    NotificationResult notificationResult;

    /**
     * True while the row rests slid open with Clear showing; in this class only open() sets it and
     * close() clears it.
     */
    boolean isOpen;

    /**
     * Must be called before the row gets touches: LayoutItem calls myScrollView on every drag and
     * release, and clear/open go straight to notificationResult.
     */
    public void setNotificationResult(NotificationResult notificationResult, MyScrollView myScrollView) {
        this.notificationResult = notificationResult;
        this.myScrollView = myScrollView;
    }

    @SuppressLint("ClickableViewAccessibility")
    public ViewItemNotification(Context context) {
        super(context);
        // Every size below is a share of the screen width, so the row scales with the device; the
        // examples assume 1080 px.
        int screenWidth = OtherUtils.getWidthScreen(context);
        //layout item notification
        llItem = new LayoutItem(context);
        // Fixed id so the Clear button can align its top and bottom to this row, and the group
        // subclass can place views below it.
        llItem.setId(1111);
        llItem.setOrientation(LinearLayout.HORIZONTAL);
        llItem.setGravity(Gravity.CENTER_VERTICAL);
        llItem.setBackground(OtherUtils.bgIcon(Color.parseColor("#dcefefef"), screenWidth * 18 / 100f));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Side margins of 3% each, 32 px at 1080 px.
        layoutParams.setMargins(3 * screenWidth / 100, 0, 3 * screenWidth / 100, 0);
        addView(llItem, layoutParams);

        //icon
        int iconSize = (int) (screenWidth * 10.1f / 100f);
        // Shared padding unit, 29 px at 1080 px (29.16 truncated); the 109 px icon gets this
        // padding on every side.
        int pa = (int) (screenWidth * 2.7f / 100f);
        imIcon = new ImageView(context);
        LinearLayout.LayoutParams linearIcon = new LinearLayout.LayoutParams(iconSize, iconSize);
        linearIcon.setMargins(pa, pa, pa, pa);
        llItem.addView(imIcon, linearIcon);

        //infomation item
        RelativeLayout relativeContainInformation = new RelativeLayout(context);
        LinearLayout.LayoutParams linearContainValue = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // pa * 5 / 4 uses integer division: 29 * 5 / 4 = 36.
        linearContainValue.setMargins(0, pa * 5 / 4, pa * 5 / 4, pa * 5 / 4);
        llItem.addView(relativeContainInformation, linearContainValue);

        //Time
        tvTime = new TextL(context);
        tvTime.setId(122);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 3.1f / 100);
        tvTime.setTextColor(Color.parseColor("#90272011"));
        RelativeLayout.LayoutParams relativeTime = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeTime.addRule(RelativeLayout.ALIGN_PARENT_END);
        // 123 is the title's id; RelativeLayout resolves the rule at layout time, so the time's
        // bottom lines up with the title even though the title is added after it.
        relativeTime.addRule(RelativeLayout.ALIGN_BOTTOM, 123);
        relativeContainInformation.addView(tvTime, relativeTime);

        //Title
        tvTitle = new TextB(context);
        tvTitle.setId(123);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 3.7f / 100);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams relativeTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The title takes the width left of the time and ellipsizes at the end when it does not
        // fit.
        relativeTitle.addRule(RelativeLayout.START_OF, tvTime.getId());
        // This sets the right margin on relativeTime, the time view's params, not the title's,
        // leaving a gap between the time and the row's end.
        relativeTime.setMargins(0, 0, pa, 0);
        relativeContainInformation.addView(tvTitle, relativeTitle);

        //Content image
        int sizeContentImage = (int) (screenWidth * 8.5f / 100);
        imContent = new ImageView(context);
        imContent.setId(125);
        RelativeLayout.LayoutParams relativeContentImage = new RelativeLayout.LayoutParams(sizeContentImage, sizeContentImage);
        // The picture sits under the title at the end edge, 91 px square at 1080 px.
        relativeContentImage.addRule(RelativeLayout.BELOW, tvTitle.getId());
        relativeContentImage.addRule(RelativeLayout.ALIGN_PARENT_END);
        relativeContainInformation.addView(imContent, relativeContentImage);

        //Content
        tvContent = new TextL(context);
        tvContent.setId(124);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 3.7f / 100);
        tvContent.setTextColor(Color.BLACK);
        tvContent.setMaxLines(4);
        tvContent.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams relativeContent = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Text starts below the time, runs up to four lines and stops before the picture's column.
        relativeContent.addRule(RelativeLayout.BELOW, tvTime.getId());
        relativeContent.addRule(RelativeLayout.START_OF, imContent.getId());
        relativeContent.setMargins(0, 0, pa / 2, 0);
        relativeContainInformation.addView(tvContent, relativeContent);

        //clear button
        int sizeBtn = (int) (screenWidth * 22.7f / 100);
        tranClear = sizeBtn + pa;

        tvClear = new TextM(context);
        tvClear.setBackground(OtherUtils.bgIcon(Color.parseColor("#dcefefef"), screenWidth * 18 / 100f));
        tvClear.setTextColor(Color.parseColor("#90272011"));
        tvClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 3.7f / 100);
        tvClear.setText(R.string.clear);
        tvClear.setGravity(Gravity.CENTER);
        // Starts shifted right by tranClear so the button sits beyond the row's end until a swipe
        // or open() brings it to 0.
        tvClear.setTranslationX(tranClear);
        RelativeLayout.LayoutParams relativeClear = new RelativeLayout.LayoutParams(sizeBtn, LayoutParams.MATCH_PARENT);
        // The button's height follows the row through top and bottom alignment.
        relativeClear.addRule(RelativeLayout.ALIGN_TOP, llItem.getId());
        relativeClear.addRule(RelativeLayout.ALIGN_BOTTOM, llItem.getId());
        relativeClear.addRule(RelativeLayout.ALIGN_PARENT_END);
        addView(tvClear, relativeClear);
        // Clearing goes through clearNotification so the group subclass can change what a clear
        // means.
        tvClear.setOnClickListener(v -> clearNotification());

        // A tap toggles: an open row slides back, a closed row reports the notification as opened.
        // Drags go to onMove and onUp, which the subclass overrides.
        llItem.setItemTouchResult(new ItemTouchResult() {
            @Override
            public void onClick() {
                if (isOpen) close();
                else openNotification();
            }

            @Override
            public void onMoveItem(float x) {
                ViewItemNotification.this.onMove(x);
            }

            @Override
            public void onUpItem(float x) {
                ViewItemNotification.this.onUp(x);
            }
        });
    }

    public void setItemNotification(ItemApplication itemApplication, ItemNotification itemNotification) {
        int iconSize = (int) (OtherUtils.getWidthScreen(getContext()) * 10.1f / 100f);
        OtherUtils.setIcon(imIcon, itemApplication, iconSize);

        // The title falls back to the app label when the notification's title is null or empty.
        if (itemNotification.title != null && !itemNotification.title.isEmpty())
            tvTitle.setText(itemNotification.title);
        else tvTitle.setText(itemApplication.getLabel());
        updateNotification(itemNotification);
    }

    public void updateNotification(ItemNotification itemNotification) {
        // Stored first because updateTime below reads it.
        this.notification = itemNotification;
        if (itemNotification.content != null && !itemNotification.content.isEmpty()) {
            tvContent.setText(itemNotification.content);
        } else tvContent.setText("");
        updateTime();
        // bitmap holds a file path, decoded on a worker thread; without one the picture slot is
        // GONE.
        if (itemNotification.bitmap != null) {
            imContent.setVisibility(VISIBLE);

            @SuppressLint("HandlerLeak")
            Handler mh = new Handler(msg -> {
                Bitmap bitmap = (Bitmap) msg.obj;
                int iconSize = (int) (OtherUtils.getWidthScreen(getContext()) * 8.5f / 100f);
                RequestOptions options = new RequestOptions().override(iconSize, iconSize)
                        .transform(new CenterCrop(), new RoundedCorners(iconSize * 42 / 180));
                Glide.with(imContent).load(bitmap).apply(options).into(imContent);
                return true;
            });

            // decode the picture off the main thread, then drop the temporary file if allowed
            new Thread(() -> {
                Bitmap bitmap = BitmapFactory.decodeFile(itemNotification.bitmap);
                Message m = new Message();
                m.what = 1;
                m.obj = bitmap;
                mh.sendMessage(m);
                // Deletion comes after decodeFile returns and the message is sent, so the posted
                // bitmap no longer depends on the file.
                if(CheckUtils.canWriteInMediaStore(getContext())) {
                    File file = new File(itemNotification.bitmap);
                    if (file.exists())
                        file.delete();
                }
            }).start();
        } else imContent.setVisibility(GONE);
    }

    public void updateTime() {
        tvTime.setText(timeToString());
    }

    /**
     * Times under 60 s give "now". Times under 9 h give minutes or hours ago. Anything older gives
     * a day label plus HH:mm. Hours are compared by clock hour, so 10:50 against 11:05 gives "1h",
     * and 23:50 against 01:05 gives "2h".
     */
    private String timeToString() {
        long timeNotification = this.notification.time;
        StringBuilder timeValue = new StringBuilder();

        if (System.currentTimeMillis() - timeNotification < 1000 * 60) {
            return getContext().getString(R.string.now);
        } else if (System.currentTimeMillis() - timeNotification < 1000 * 60 * 60 * 9) {
            // c first reads the current hour and minute, then is repointed at the notification
            // time.
            Calendar c = Calendar.getInstance();
            int hours = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);
            c.setTimeInMillis(timeNotification);
            int hoursNotification = c.get(Calendar.HOUR_OF_DAY);
            int minutesNotification = c.get(Calendar.MINUTE);
            if (hours == hoursNotification) {
                // Same clock hour: 10:05 against 10:45 gives "40min ago". Since the gap is under 9
                // h, a matching hour means less than an hour has passed.
                return "" + (minutes - minutesNotification) + "min " + getContext().getString(R.string.ago);
            } else {
                return "" + (hours - hoursNotification + 24) % 24 + "h " + getContext().getString(R.string.ago);
            }
        }

        // Reached for anything 9 hours or older; c again moves from now to the notification time
        // and stays there for the weekday and HH:mm below.
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_YEAR);
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(timeNotification);
        // Days are compared by DAY_OF_YEAR. Gaps of 2 to 7 days get a weekday name. A notification
        // from an earlier year counts that year's days, so the gap stays positive.
        int dayNotification = c.get(Calendar.DAY_OF_YEAR);
        day += c.getActualMaximum(Calendar.DAY_OF_YEAR) * (year - c.get(Calendar.YEAR));

        // With a 366-day notification year, now on day 2 becomes 368, so a notification on day 365
        // is 3 days back and gets its weekday. Older than 9 h but on the same day gives "today"
        // plus the time.
        if (dayNotification == day) {
            timeValue.append(getContext().getString(R.string.today));
        } else if (day - dayNotification == 1) {
            timeValue.append(getContext().getString(R.string.yesterday));
        } else if (day - dayNotification <= 7) {
            // c holds the notification's time, so this is the notification's weekday; default
            // covers Sunday.
            switch (c.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY: {
                    timeValue.append(getContext().getString(R.string.mon_camel));
                    break;
                }

                case Calendar.TUESDAY: {
                    timeValue.append(getContext().getString(R.string.tue_camel));
                    break;
                }

                case Calendar.WEDNESDAY: {
                    timeValue.append(getContext().getString(R.string.wed_camel));
                    break;
                }

                case Calendar.THURSDAY: {
                    timeValue.append(getContext().getString(R.string.thu_camel));
                    break;
                }

                case Calendar.FRIDAY: {
                    timeValue.append(getContext().getString(R.string.fri_camel));
                    break;
                }

                case Calendar.SATURDAY: {
                    timeValue.append(getContext().getString(R.string.sat_camel));
                    break;
                }

                default: {
                    timeValue.append(getContext().getString(R.string.sun_camel));
                }
            }
        } else {
            // More than 7 days back: a date from OtherUtils.makeDate, followed by the time as in
            // the other branches.
            timeValue.append(OtherUtils.makeDate(getContext(), timeNotification));
        }

        timeValue.append(" ");

        // Hour and minute come from the notification time and are padded to two digits: 9 h 5 min
        // gives "09:05".
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        if (hour < 10) {
            timeValue.append("0");
        }

        timeValue.append(hour);

        timeValue.append(":");

        if (minute < 10) {
            timeValue.append("0");
        }


        timeValue.append(minute);

        return timeValue.toString();
    }

    /**
     * The subclass overrides these two to change what clear and tap mean for a group.
     */
    void clearNotification() {
        notificationResult.onClearNotification(notification);
    }

    void openNotification() {
        notificationResult.onOpenNotification(notification);
    }

    //pull item to clear notification
    public void onMove(float x) {
        // x is the drag offset from touch-down, negative to the left. Rightward drags and drags on
        // an open row move nothing here; onUp decides the end state.
        if (x > 0) return;
        if (isOpen) return;
        // The button slides in by the drag distance and stops at 0, its resting place: x = -100
        // with tranClear 274 gives 174.
        float tr = x + tranClear;
        if (tr < 0) tr = 0;
        tvClear.setTranslationX(tr);
        // Past tranClear the row follows a third of the extra drag: x = -400 gives -274 + (-126) /
        // 3 = -316.
        if (Math.abs(x) > tranClear) {
            x = (-tranClear + (x + tranClear) / 3);
        }
        llItem.setTranslationX(x);
    }

    public void onUp(float x) {
        if (isOpen) {
            // On an open row, a drag beyond a third of tranClear in either direction closes it
            // (274 / 3 = 91 px, integer division); a shorter one snaps it back open.
            if (Math.abs(x) > tranClear / 3) {
                close();
            } else {
                open();
            }
            return;
        }
        // From closed, a left drag of at least 91 px opens and a shorter one snaps back; rightward
        // releases do nothing.
        if (x > 0) return;
        if (Math.abs(x) < tranClear / 3) {
            close();
        } else {
            open();
        }
    }

    public void open() {
        // A notification whose isClear is false never stays open; the row springs back instead.
        if (!notification.isClear) {
            close();
            return;
        }
        isOpen = true;
        // Row and button animate together over 220 ms, so the button fills the space the row
        // leaves.
        llItem.animate().translationX(-tranClear).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        tvClear.animate().translationX(0).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    public void close() {
        isOpen = false;
        llItem.animate().translationX(0).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        tvClear.animate().translationX(tranClear).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    public void closeAll() {
        // Only an open row is animated, so callers can run this on every row.
        if (isOpen) close();
    }

    /**
     * Row container that turns raw touch events into decisions; touchStatus is 0 while undecided,
     * 1 for a horizontal drag, 2 for a vertical one.
     */
    class LayoutItem extends LinearLayout {
        /**
         * Raw screen coordinates at ACTION_DOWN; raw values keep the offset steady while the row
         * itself is translated.
         */
        private float disX;
        private float disY;

        ItemTouchResult itemTouchResult;
        private int touchStatus;

        public void setItemTouchResult(ItemTouchResult itemTouchResult) {
            this.itemTouchResult = itemTouchResult;
        }

        public LayoutItem(Context context) {
            super(context);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStatus = 0;
                    disX = event.getRawX();
                    disY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchStatus == 0) {
                        // These locals shadow the fields: they are the distances moved, while
                        // this.disX and this.disY hold the down point.
                        float disX = Math.abs(event.getRawX() - this.disX);
                        float disY = Math.abs(event.getRawY() - this.disY);
                        // Nothing is decided until the finger moves more than 30 px on either
                        // axis; a tie counts as horizontal.
                        if (disX > 30 || disY > 30) {
                            if (disX >= disY) {
                                touchStatus = 1;
                                // Horizontal drags pass false to setTouchDis and vertical ones
                                // pass true; the decision holds until the next ACTION_DOWN.
                                myScrollView.setTouchDis(false);
                            } else {
                                touchStatus = 2;
                                myScrollView.setTouchDis(true);
                            }
                        }
                    } else if (touchStatus == 1) {
                        // The offset is measured from the down point; the deciding move sends
                        // nothing, so the row starts following on the next move.
                        itemTouchResult.onMoveItem(event.getRawX() - disX);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Release always passes true back, so a horizontal drag never leaves the
                    // scroll view set to false.
                    myScrollView.setTouchDis(true);
                    if (touchStatus == 0) {
                        // A touch that never passed 30 px counts as a tap; a vertical drag ends
                        // with no callback.
                        itemTouchResult.onClick();
                    } else if (touchStatus == 1) {
                        itemTouchResult.onUpItem(event.getRawX() - disX);
                    }
                    break;
            }

            // Consuming every event keeps the MOVE and UP events coming to this view after DOWN.
            return true;
        }
    }

    /**
     * Offsets are raw X minus the down X, in pixels, negative to the left.
     */
    interface ItemTouchResult {
        void onClick();

        void onMoveItem(float x);

        void onUpItem(float x);
    }
}
