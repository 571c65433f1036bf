/*
 * A RelativeLayout for TV focus navigation that draws a highlight cursor around whichever child
 * has focus. The constructor inserts an empty RelativeLayout at index 0 and reads the cursor
 * drawable, scaling, border and timing attributes. On attach, init adds a tagged cursor view,
 * installs focus and click listeners on the children, and focuses the child whose id equals
 * startID. When a child gains focus, after delay ms the cursor is placed around it plus the border
 * insets, either at once or stepped there by TvAnimator, and the child scales up; on focus loss
 * the cursor hides and the child scales back. The shared animatorSet lets the scale-down cancel a
 * running scale-up.
 */
package com.bravinex.tv.tvframework.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import com.bravinex.tv.framework.R

/**
 * Child clicks, focus gains and focus losses are passed on to the three optional lambdas set
 * below.
 */
class MyTvRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Tag that marks the cursor view so that onMeasure and onLayout skip it.
     */
    private val cursorTag: String
    /**
     * Largest right edge (left + width) of any non-cursor child seen so far; it only grows and is
     * never reset.
     */
    private var contentLength: Int = 0
    private val cursorRes: Int
    private val scalable: Boolean
    private var animatorSet: AnimatorSet? = null
    private val durationLarge: Int
    private val durationSmall: Int
    private val scale: Float
    private val animationType: Int
    private val delay: Int
    /**
     * A nonzero uniform border overrides the four per-side values read in init.
     */
    private val boarder: Int
    private var boarderLeft: Int
    private var boarderTop: Int
    private var boarderRight: Int
    private var boarderBottom: Int
    private val logTag: String
    /**
     * Milliseconds TvAnimator sleeps between steps.
     */
    private val durationTranslate: Int
    private lateinit var cursor: View
    private var onClickListener: ((View) -> Unit)? = null
    private var onChildSelectListener: ((View) -> Unit)? = null
    private var onChildDefaultListener: ((View) -> Unit)? = null
    /**
     * Id of the child focused on attach; it is only read inside init.
     */
    private var startID: Int = 0

    init {
        logTag = "MyTvRelativeLayout"
        cursorTag = "TvRelativeLayout"

        // This inner layout is an ordinary child, so init also gives it focus and click listeners.
        super.addView(RelativeLayout(context), 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTvRelativeLayout)
        cursorRes = typedArray.getResourceId(R.styleable.MyTvRelativeLayout_cursorRes, 0)

        scalable = typedArray.getBoolean(R.styleable.MyTvRelativeLayout_scalable, true)
        scale = typedArray.getFloat(R.styleable.MyTvRelativeLayout_scale, 1.1f)
        animationType = typedArray.getInt(R.styleable.MyTvRelativeLayout_animationType, ANIM_DEFAULT)
        // Milliseconds between a child gaining focus and the cursor moving to it.
        delay = typedArray.getInteger(R.styleable.MyTvRelativeLayout_delay, 2)

        boarder = typedArray.getDimension(R.styleable.MyTvRelativeLayout_boarder, 0f).toInt()
        durationTranslate = typedArray.getInteger(R.styleable.MyTvRelativeLayout_durationTranslate, 5)
        durationLarge = typedArray.getInt(R.styleable.MyTvRelativeLayout_durationLarge, 450)
        durationSmall = typedArray.getInt(R.styleable.MyTvRelativeLayout_durationSmall, 450)
        // Example: boarder 4dp gives 4 px-equivalent insets on all sides, and the per-side
        // attributes are ignored.
        if (boarder == 0) {
            boarderLeft = typedArray.getDimension(R.styleable.MyTvRelativeLayout_boarderLeft, 0f).toInt()
            boarderTop = typedArray.getDimension(R.styleable.MyTvRelativeLayout_boarderTop, 0f).toInt()
            boarderRight = typedArray.getDimension(R.styleable.MyTvRelativeLayout_boarderRight, 0f).toInt()
            boarderBottom = typedArray.getDimension(R.styleable.MyTvRelativeLayout_boarderBottom, 0f).toInt()
        } else {
            boarderLeft = boarder
            boarderTop = boarder
            boarderRight = boarder
            boarderBottom = boarder
        }
        typedArray.recycle()
        setAnimationCacheEnabled(false)
    }

    /**
     * init runs before super. Each attach removes the previous cursor and builds a new one.
     */
    override fun onAttachedToWindow() {
        init()
        super.onAttachedToWindow()
    }

    /**
     * Only takes effect if called before the view is attached, because init reads startID there.
     */
    fun StartFocusId(id:Int){
        startID = id
    }

    fun setOnChildClickListener(listener: ((View) -> Unit)?) { onClickListener = listener }
    fun setOnChildSelectListener(listener: ((View) -> Unit)?) { onChildSelectListener = listener }
    fun setOnChildDefaultListener(listener: ((View) -> Unit)?) { onChildDefaultListener = listener }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var i = 0
        while (i < childCount) {
            val child = getChildAt(i)
            if (child.getTag() == null || child.getTag().toString() != cursorTag) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                val lp = child.getLayoutParams() as RelativeLayout.LayoutParams
                // The measured size is written back into the layout params, and setBorderParams
                // reads lp.width and lp.height to size the cursor.
                lp.width = child.getMeasuredWidth()
                lp.height = child.getMeasuredHeight()
                // Uses the left and width from the last layout pass, so before the first layout
                // this adds 0.
                val currentLength = child.getLeft() + child.getWidth()
                if (contentLength < currentLength) {
                    contentLength = currentLength
                }
            }
            i++
        }
        // The widest right edge plus 1000 is passed straight through as the width spec.
        super.onMeasure(contentLength + 1000, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // On a size or position change, normal RelativeLayout layout runs, and this also positions
        // the cursor by its params.
        if (changed) {
            super.onLayout(changed, l, t, r, b)
            return
        }
        // Otherwise each non-cursor child keeps its current left and top and takes its measured
        // size, while the cursor keeps whatever bounds the animation last gave it.
        val cCount = childCount
        var i = 0
        while (i < cCount) {
            val cView = getChildAt(i)
            if (cView.getTag() == null || cView.getTag().toString() != cursorTag) {
                val cWidth = cView.getMeasuredWidth()
                val cHeight = cView.getMeasuredHeight()
                val cl = cView.getLeft()
                val ct = cView.getTop()
                val cr = cl + cWidth
                val cb = cHeight + ct
                cView.layout(cl, ct, cr, cb)
            }
            ++i
        }
    }

    private fun init() {
        // With no children, no cursor is created.
        if (this.childCount < 1) {
            return
        }
        if (::cursor.isInitialized) removeView(cursor)
        cursor = View(this.context)
        cursor.tag = cursorTag
        cursor.setBackgroundResource(cursorRes)
        cursor.alpha = 0.0f
        addView(cursor)
        var i = 0
        // The count now includes the cursor, so the cursor also receives these listeners.
        val l = childCount
        while (i < l) {
            val child: View? = getChildAt(i)
            if(child!=null){
                child.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        Log.d(logTag, v.id.toString() + "获得了焦点")
                        onChildSelectListener?.invoke(v)
                        // moveCover runs delay ms later on the main thread, only if the child
                        // still has focus by then.
                        Handler().postDelayed(Runnable {
                            if (v.isFocused) moveCover(v)
                        }, delay.toLong())

                    } else {
                        Log.d(logTag, v.id.toString() + "失去了焦点")
                        onChildDefaultListener?.invoke(v)
                        // Hiding happens at once, while showing waits for the delayed moveCover.
                        returnCover(v)
                    }
                }
                child.setOnClickListener { v ->
                    onClickListener?.invoke(v)
                }
            }
            ++i
        }

        // Finds the first child whose id equals startID, focuses it and places the cursor without
        // the delay used by the focus listener.
        var j = 0
        val k = childCount
        while (j < k) {
            val cChild = getChildAt(j)
            if(cChild.id == startID){
                cChild.requestFocus()
                moveCover(cChild)
                break
            }
            ++j
        }
    }

    private fun returnCover(v: View) {
        // Stops the fade-in started by setBorderParams so that the alpha stays at 0.
        cursor.animate().cancel()
        cursor.alpha = 0.0f
        if (scalable) {
            scaleToNormal(v)
        }
    }

    private fun moveCover(v: View) {
        setBorderParams(v)
    }

    private fun scaleToLarge(v: View) {
        // The delayed moveCover can run after focus has moved on, so the scale-up is skipped then.
        if (!v.isFocused()) {
            return
        }

        // Each call replaces the shared set, so scaleToNormal can only cancel the most recent
        // scale-up.
        animatorSet = AnimatorSet()
        val largeX = ObjectAnimator.ofFloat(v, "ScaleX", 1.0f, scale)
        val largeY = ObjectAnimator.ofFloat(v, "ScaleY", 1.0f, scale)
        val cursorX = ObjectAnimator.ofFloat(cursor, "ScaleX", 1.0f, scale)
        val cursorY = ObjectAnimator.ofFloat(cursor, "ScaleY", 1.0f, scale)
        // The duration applies to all four animators, so child and cursor grow together from 1.0
        // to scale.
        animatorSet!!.setDuration(durationLarge.toLong())
        animatorSet!!.playTogether(largeX, largeY)
        animatorSet!!.playTogether(cursorX, cursorY)
        animatorSet!!.start()
    }

    private fun scaleToNormal(v: View) {
        // If no scale-up has ever started, the child is left as it is.
        if (animatorSet == null) {
            return
        }

        if (animatorSet!!.isRunning()) {
            animatorSet!!.cancel()
        }

        // Animates from the current scale back to 1.0, so a half-finished scale-up shrinks
        // smoothly.
        var oa = ObjectAnimator.ofFloat(v, "ScaleX", 1.0f)
        oa.setDuration(durationSmall.toLong())
        oa.start()
        oa = ObjectAnimator.ofFloat(v, "ScaleY", 1.0f)
        oa.setDuration(durationSmall.toLong())
        oa.start()
    }

    private fun setBorderParams(v: View) {
        cursor.clearAnimation()

        // The cursor fades in over 220 ms; returnCover stops the fade and hides it at once.
        cursor.animate().alpha(1f).setDuration(220).start()

        val lp = v.getLayoutParams() as RelativeLayout.LayoutParams
        // Example: left 100, top 50, lp size 200x120 and all borders 10 give cursor bounds (90,
        // 40, 310, 180).
        val l = v.getLeft() - boarderLeft
        val t = v.getTop() - boarderTop
        val r = v.getLeft() + lp.width + boarderRight
        val b = v.getTop() + lp.height + boarderBottom
        if (animationType == ANIM_DEFAULT) {
            cursor.layout(l, t, r, b)
            v.bringToFront()
            cursor.bringToFront()
            if (scalable) {
                scaleToLarge(v)
            }
        } else if (animationType == ANIM_TRASLATE) {
            // The cursor jumps into place when its left edge is at or below 0, as before its first
            // placement; otherwise it slides from its current bounds.
            if (cursor.getLeft() <= 0) {
                cursor.layout(l, t, r, b)
            }
            v.bringToFront()
            cursor.bringToFront()
            val animator = TvAnimator(cursor, v)
            // Passes width and height, not right and bottom: here 220 and 140.
            animator.setTargetParams(l, t, r - l, b - t)
            animator.execute()
        }
    }


    /**
     * Moves the cursor in equal steps off the main thread, publishes each step's bounds to be
     * applied on the main thread, and then scales the item and cursor.
     */
    inner class TvAnimator(private val target: View, private val item: View) :
        AsyncTask<Void, Int, Int>() {
        private var l: Int = 0
        private var t: Int = 0
        private var cl: Int = 0
        private var ct: Int = 0
        private var width: Int = 0
        private var cwidth: Int = 0
        private var height: Int = 0
        private var cheight: Int = 0
        private var dX: Int = 0
        private var dY: Int = 0
        private var dW: Int = 0
        private var dH: Int = 0
        /**
         * The number of steps each change is split into.
         */
        private val frequence = 17         //刷新频率

        /**
         * 置目标参数
         * @param l
         * @param t
         * @param width
         * @param height
         */
        fun setTargetParams(l: Int, t: Int, width: Int, height: Int) {
            this.l = l
            this.t = t
            this.width = width
            this.height = height
            // Start values are the cursor's bounds at the time of the call.
            this.cl = target.getLeft()
            this.ct = target.getTop()
            this.cwidth = target.getWidth()
            this.cheight = target.getHeight()
        }

        override fun onPreExecute() {
            // Each per-step delta is rounded away from zero so the target is reached in at most
            // about 17 steps. Example: 200 to 260 gives 60/17 = 3.53, so 4, and 260 to 200 gives
            // -4.
            dW = (if (width - cwidth > 0) Math.ceil((width - cwidth) / (frequence * 1.0)) else Math.floor(
                (width - cwidth) / (frequence * 1.0)
            )).toInt()
            dH = (if (height - cheight > 0) Math.ceil((height - cheight) / (frequence * 1.0)) else Math.floor(
                (height - cheight) / (frequence * 1.0)
            )).toInt()
            dX = (if (l - cl > 0) Math.ceil((l - cl) / (frequence * 1.0)) else Math.floor(
                (l - cl) / (frequence * 1.0)
            )).toInt()
            dY = (if (t - ct >= 0) Math.ceil((t - ct) / (frequence * 1.0)) else Math.floor(
                (t - ct) / (frequence * 1.0)
            )).toInt()
        }

        override fun doInBackground(vararg params: Void?): Int? {
            // Loops until position and size all equal the target.
            while (cl != l || t != ct || cwidth != width || cheight != height) {
                // Within one step of the target, the value snaps onto it, so the last step is
                // never overshot.
                if (Math.abs(cl - l) <= Math.abs(dX)) cl = l
                else cl += dX
                if (Math.abs(ct - t) <= Math.abs(dY)) ct = t
                else ct += dY
                if (Math.abs(width - cwidth) <= Math.abs(dW)) {
                    cwidth = width
                    // Zeroing dW removes it from the published right edge once the width has
                    // settled.
                    dW = 0
                } else cwidth += dW

                if (Math.abs(height - cheight) <= Math.abs(dH)) {
                    cheight = height
                    dH = 0
                } else cheight += dH
                // Right and bottom add one more dW and dH step, so they lead the current size
                // until it settles.
                val integers = arrayOf(cl, ct, cl + cwidth + dW, ct + cheight + dH)
                // publishProgress is called on the background thread, and onProgressUpdate lays
                // out the cursor on the main thread.
                publishProgress(*integers)
                try {
                    // With the default of 5 ms, a 17-step move takes about 85 ms plus scheduling
                    // time.
                    Thread.sleep(durationTranslate.toLong())
                } catch (e: InterruptedException) {
                }

            }
            return null
        }

        override fun onPostExecute(result: Int?) {
            if (scalable) {
                // Focus may have moved during the slide, and then the item stays unscaled.
                if (!item.isFocused()) {
                    return
                }
                // Stored in the shared field so that scaleToNormal can cancel the item's scale-up.
                animatorSet = AnimatorSet()

                val largeX = ObjectAnimator.ofFloat(item, "ScaleX", 1.0f, scale)
                val largeY = ObjectAnimator.ofFloat(item, "ScaleY", 1.0f, scale)
                animatorSet!!.setDuration(durationLarge.toLong())
                animatorSet!!.setInterpolator(DecelerateInterpolator(3.0f))
                animatorSet!!.play(largeX).with(largeY)
                animatorSet!!.start()
                //放大锚标
                val animation = ValueAnimator.ofFloat(1.0f, scale)
                animation.setDuration(durationLarge.toLong())
                animation.setInterpolator(DecelerateInterpolator(3.0f))
                animation.addUpdateListener { animation ->
                    val curScale = animation.getAnimatedValue() as Float

                    // Grows the cursor about its target bounds by half the extra size on each
                    // side. Example: width 220 at scale 1.1 gives dw = 11.
                    val dw = (width * (curScale - 1) / 2).toInt()
                    val dh = (height * (curScale - 1) / 2).toInt()
                    target.layout(l - dw, t - dh, l + width + dw, t + height + dh)
                }

                animation.start()
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            // Every published value is a non-null Int from doInBackground.
            target.layout(values[0]!!, values[1]!!, values[2]!!, values[3]!!)
        }


    }

    companion object {

        /**
         * animationType values: 0 lays the cursor out directly, and 1 slides it with TvAnimator.
         */
        val ANIM_DEFAULT = 0
        val ANIM_TRASLATE = 1
    }

}
