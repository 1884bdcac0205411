/*
 * Draws a circular group avatar that tiles up to nine member pictures inside a gray disc.
 * setImageDatas stores the URLs, sizes a shared placeholder through prepareDefaultBitmap, and
 * places one Pic per URL at a position that depends on the count, through loadPart. loadPart
 * queues a Glide download that later swaps in the real bitmap and asks for a redraw. onSizeChanged
 * derives spacing and border from the width and rebuilds the tiles, because a layout done while
 * the width is still zero adds no tiles. onDraw paints the disc, composites each tile with
 * SRC_ATOP so only the part inside the disc shows, then overdraws a ring.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupLogoView extends View {

	public interface OnMeasureListener{
		void onGroupLogoViewMeasure();
	}

	private final Paint paint = new Paint();
	/**
	 * Number of tiles the current URL set should produce: the URL count, capped at 9. The load
	 * callback compares it with picList's size before redrawing.
	 */
	private int picCnt=0;
	private int mWidth;
	private int mHeight;
	/**
	 * Gap between tiles, 2% of the width; borderWidth is 1.5 times it. A width of 200 gives
	 * spacing 4 and borderWidth 6.
	 */
	private int spacing;
	private int borderWidth;
	/**
	 * Edge of each square tile in pixels. It stays 0 until the view has a width, and loadPart adds
	 * nothing while it is 0.
	 */
	private int picSize;
	private final List<Pic> picList;

	private Bitmap bmpEmpty;
	private final PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

	/**
	 * URLs from the latest setImageDatas call, kept so that onSizeChanged can lay them out once
	 * the width is known and so that a repeated call can be skipped.
	 */
	private String[] lastLoadedUrls;

	/**
	 * Set once a redraw has been requested for the current URL set, and cleared by each new load.
	 */
	private boolean isAllPreparedAndInvalidated;

	public GroupLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		picList = new ArrayList<>();

		// A software layer gives the view its own buffer, so the SRC_ATOP mode in onDraw
		// composites against the disc drawn just before.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public GroupLogoView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed as the height spec too, so the view is measured square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;

		spacing = (int) (mWidth*0.02f);
		borderWidth = (int) (spacing*1.5f);
		// When tiles exist, only the placeholder is rescaled and a redraw requested. When none
		// were added because the width was 0 at load time, the stored URLs are laid out again,
		// forced past the unchanged-URL check.
		if(picList.size()!=0){
			prepareDefaultBitmap(picList.size());
			this.invalidate();
		}else if(lastLoadedUrls != null){
			setImageDatas(lastLoadedUrls, true);
		}
	}

	/**
	 * Picks the tile size from the count: the full width for 1, two per row for 2 to 4, three per
	 * row for 5 or more. With width 200 and spacing 4 this gives 200, 98 or 64. The drawable is
	 * decoded into the static tmpBitmap once, at the first view's width, and each call rescales
	 * that to picSize.
	 */
	private void prepareDefaultBitmap(int currCount){
		switch (currCount) {
			case 1:
				picSize = mWidth;
				break;
			case 2:
				picSize = (mWidth -spacing)/2;
				break;
			case 3:
				picSize = (mWidth -spacing)/2;
				break;
			case 4:
				picSize = (mWidth -spacing)/2;
				break;
			default:
				picSize = (mWidth -spacing*2)/3;
				break;
		}

		if(picSize>0){
			if(tmpBitmap==null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				Bitmap tmpPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_user_neutral,options);
				tmpBitmap =  Bitmap.createScaledBitmap(tmpPic,mWidth ,mWidth, false);
			}
			bmpEmpty =  Bitmap.createScaledBitmap(tmpBitmap,picSize ,picSize, false);
		}
	}

	/**
	 * Adds the tile only when picSize is positive. An empty URL keeps the placeholder and starts
	 * no download; otherwise Glide fetches the thumbnail, center-crops it to picSize square as
	 * bytes, and the target decodes them into the tile.
	 */
	private void loadPart(final Pic pic){
		if(picSize>0){
			picList.add(pic);

			if(TextUtils.isEmpty(pic.url)) return;

			String mLoadUrl = ResServer.getUserHeadThumbnail(pic.url);

			try {
				Glide.with(getContext())
						.load(mLoadUrl)
						.asBitmap()
						.toBytes()
						.centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(new SimpleTarget<byte[]>(picSize, picSize) {
							@Override
							public void onResourceReady(byte[] data, GlideAnimation anim) {
								pic.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								pic.prepared = true;
								// Redraws only when picList holds as many tiles as picCnt expects.
								if(picCnt==picList.size()){
									dealInvalidate();
								}
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable) {
								super.onLoadFailed(e, errorDrawable);
								// A failed download keeps the placeholder but still redraws and
								// marks the set as drawn.
								dealInvalidate();
							}
						});
			} catch (IllegalArgumentException e){
				pic.bitmap = bmpEmpty;
				pic.prepared = true;
			}
		}
	}

	public void dealInvalidate(){
		invalidate();
		isAllPreparedAndInvalidated = true;
	}

	public void setImageDatas(String[] urls){
		setImageDatas(urls, false);
	}

	/**
	 * Returns early only when isLoadMandatory is false, the URLs match the previous ones as
	 * Arrays.toString text, and that set was already drawn. Each branch places tiles from mWidth,
	 * mHeight, spacing and picSize, so it must run after prepareDefaultBitmap.
	 */
	public void setImageDatas(final String[] urls, boolean isLoadMandatory){

		if (!isLoadMandatory && lastLoadedUrls != null && Arrays.toString(lastLoadedUrls).equals(Arrays.toString(urls)) && isAllPreparedAndInvalidated)
			return;//If unchanged and already drawn, not load again

		lastLoadedUrls = urls;
		isAllPreparedAndInvalidated = false;

		picList.clear();

		// now load pics....
		if(urls==null || urls.length==0){
			prepareDefaultBitmap(1);
			Pic pic  = Pic.create(0, 0, bmpEmpty,"");
			dealInvalidate();
		}else{
			picCnt = urls.length;
			prepareDefaultBitmap(urls.length);
			switch (urls.length) {
				case 1:
					Pic p1  = Pic.create(0, 0, bmpEmpty,urls[0]);
					loadPart(p1);
					break;
				// One row of two tiles, centered vertically: width 200 gives y=(200-98)/2=51 and x
				// values 0 and 102.
				case 2:
					Pic p21 = Pic.create(0, (mHeight - picSize )/2, bmpEmpty, urls[0]);
					loadPart(p21);
					Pic p22 = Pic.create(picSize + spacing,(mHeight - picSize)/2, bmpEmpty,urls[1]);
					loadPart(p22);
					break;
				// One centered tile on top and two below: width 200 puts the top tile at x 51, y 0
				// and the bottom row at y 102.
				case 3:
					Pic p31 = Pic.create((mWidth - picSize )/2, 0, bmpEmpty, urls[0]);
					loadPart(p31);
					Pic p32 = Pic.create(0 , picSize + spacing, bmpEmpty, urls[1]);
					loadPart(p32);
					Pic p33 = Pic.create(picSize + spacing, picSize + spacing, bmpEmpty, urls[2]);
					loadPart(p33);
					break;
				case 4:
					Pic p41 = Pic.create(0, 0, bmpEmpty, urls[0]);
					loadPart(p41);
					Pic p42 = Pic.create(picSize + spacing, 0, bmpEmpty,  urls[1]);
					loadPart(p42);
					Pic p43 = Pic.create( 0, picSize + spacing, bmpEmpty,urls[2]);
					loadPart(p43);
					Pic p44 = Pic.create(picSize + spacing, picSize + spacing, bmpEmpty, urls[3]);
					loadPart(p44);
					break;
				// Two tiles above the middle and three below. Width 200 with picSize 64 puts the
				// top row at x 34 and 102, y 34, and the bottom row at y 102, x 0, 68 and 136.
				case 5:
					Pic p51 = Pic.create((mWidth - spacing )/2 - picSize, (mHeight - spacing )/2 - picSize, bmpEmpty,urls[0]);
					loadPart(p51);
					Pic p52 = Pic.create((mWidth + spacing )/2, (mHeight - spacing )/2 - picSize, bmpEmpty, urls[1]);
					loadPart(p52);
					Pic p53 = Pic.create( 0, (mHeight + spacing )/2, bmpEmpty, urls[2]);
					loadPart(p53);
					Pic p54 = Pic.create((mWidth - picSize )/2, (mHeight + spacing )/2, bmpEmpty, urls[3]);
					loadPart(p54);
					Pic p55 = Pic.create((mWidth + picSize )/2 + spacing, (mHeight + spacing )/2, bmpEmpty, urls[4]);
					loadPart(p55);
					break;
				case 6:
					Pic p61 = Pic.create( 0, (mHeight - spacing )/2 - picSize, bmpEmpty,urls[0]);
					loadPart(p61);
					Pic p62= Pic.create((mWidth - picSize )/2, (mHeight - spacing )/2 - picSize, bmpEmpty, urls[1]);
					loadPart(p62);
					Pic p63 = Pic.create((mWidth + picSize )/2 + spacing, (mHeight - spacing )/2 - picSize, bmpEmpty, urls[2]);
					loadPart(p63);
					Pic p64 = Pic.create( 0, (mHeight + spacing )/2, bmpEmpty, urls[3]);
					loadPart(p64);
					Pic p65 = Pic.create((mWidth - picSize )/2, (mHeight + spacing )/2, bmpEmpty, urls[4]);
					loadPart(p65);
					Pic p66 = Pic.create((mWidth + picSize )/2 + spacing, (mHeight + spacing )/2, bmpEmpty, urls[5]);
					loadPart(p66);
					break;
				// One centered tile on top, then rows of three at y picSize+spacing and twice
				// that.
				case 7:
					Pic p71 = Pic.create(  (mWidth - picSize )/2, 0, bmpEmpty, urls[0]);
					loadPart(p71);
					Pic p72 = Pic.create( 0, picSize + spacing, bmpEmpty,urls[1]);
					loadPart(p72);
					Pic p73 = Pic.create((mWidth - picSize )/2, picSize + spacing, bmpEmpty, urls[2]);
					loadPart(p73);
					Pic p74 = Pic.create( (mWidth + picSize )/2 + spacing, picSize + spacing, bmpEmpty, urls[3]);
					loadPart(p74);
					Pic p75 = Pic.create( 0, (picSize + spacing )*2, bmpEmpty, urls[4]);
					loadPart(p75);
					Pic p76 = Pic.create((mWidth - picSize )/2, (picSize + spacing )*2, bmpEmpty, urls[5]);
					loadPart(p76);
					Pic p77 = Pic.create((mWidth + picSize )/2 + spacing, (picSize + spacing )*2, bmpEmpty, urls[6]);
					loadPart(p77);
					break;
				case 8:
					Pic p81 = Pic.create((mWidth - spacing )/2 - picSize, 0, bmpEmpty,urls[0]);
					loadPart(p81);
					Pic p82 = Pic.create((mWidth + spacing )/2, 0, bmpEmpty, urls[1]);
					loadPart(p82);
					Pic p83 = Pic.create( 0, picSize + spacing, bmpEmpty, urls[2]);
					loadPart(p83);
					Pic p84 = Pic.create((mWidth - picSize )/2, picSize + spacing, bmpEmpty, urls[3]);
					loadPart(p84);
					Pic p85 = Pic.create((mWidth + picSize )/2 + spacing, picSize + spacing, bmpEmpty, urls[4]);
					loadPart(p85);
					Pic p86 = Pic.create( 0, (picSize + spacing) *2, bmpEmpty, urls[5]);
					loadPart(p86);
					Pic p87 = Pic.create((mWidth - picSize )/2, (picSize + spacing) *2, bmpEmpty, urls[6]);
					loadPart(p87);
					Pic p88 = Pic.create((mWidth + picSize )/2 + spacing, (picSize + spacing) *2, bmpEmpty, urls[7]);
					loadPart(p88);
					break;
				// With nine or more URLs, only the first nine are laid out as a 3x3 grid. picCnt
				// is capped to 9 so that the redraw check can match picList's size.
				default:
					picCnt = 9;
					Pic p91 = Pic.create(0, 0, bmpEmpty,urls[0]);
					loadPart(p91);
					Pic p92 = Pic.create((mWidth - picSize )/2, 0, bmpEmpty, urls[1]);
					loadPart(p92);
					Pic p93 = Pic.create((mWidth + picSize )/2 + spacing, 0, bmpEmpty, urls[2]);
					loadPart(p93);
					Pic p94 = Pic.create( 0, picSize + spacing, bmpEmpty, urls[3]);
					loadPart(p94);
					Pic p95 = Pic.create((mWidth - picSize )/2, picSize + spacing, bmpEmpty, urls[4]);
					loadPart(p95);
					Pic p96 = Pic.create((mWidth + picSize )/2 + spacing, picSize + spacing, bmpEmpty, urls[5]);
					loadPart(p96);
					Pic p97 = Pic.create( 0, (picSize + spacing) *2, bmpEmpty, urls[6]);
					loadPart(p97);
					Pic p98 = Pic.create((mWidth - picSize )/2, (picSize + spacing) *2, bmpEmpty, urls[7]);
					loadPart(p98);
					Pic p99 = Pic.create((mWidth + picSize )/2 + spacing, (picSize + spacing) *2, bmpEmpty, urls[8]);
					loadPart(p99);
					break;
			}
		}

	}

	/**
	 * Shared by all instances: the drawable scaled once to the first view's width, and the source
	 * for every placeholder.
	 */
	private static Bitmap tmpBitmap;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffeeeeee);
		// Gray disc inset by borderWidth, with radius 94 for width 200. It is the destination the
		// tiles are composited against.
		canvas.drawCircle(mWidth/2, mHeight/2, mWidth/2-borderWidth, paint);

		// SRC_ATOP keeps the destination's alpha, so tile pixels land only inside the disc and the
		// corners of square tiles are dropped.
		paint.setXfermode(porterDuffXfermode);
		for(Pic pic : picList){
			canvas.drawBitmap(pic.bitmap, pic.x, pic.y, paint);
		}

		// The stroke is still under SRC_ATOP and centered on the disc edge, so its outer half
		// falls on transparent pixels and is dropped. That leaves a gray band borderWidth/2 wide
		// over the tile edges.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		canvas.drawCircle(mWidth/2, mHeight/2, mWidth/2-borderWidth, paint);

		// Cleared so that the next frame's disc fill draws normally.
		paint.setXfermode(null);

	}

	/**
	 * One tile: its top-left position in view pixels, the bitmap drawn there (the placeholder
	 * until loaded), its URL, and a flag set when the bitmap is decoded or the request cannot
	 * start.
	 */
	static class Pic{
		int x;
		int y;
		Bitmap bitmap;
		String url;
		boolean prepared;

		static Pic create(int x, int y, Bitmap bitmap,String url){
			Pic pic = new Pic();
			pic.x=x;
			pic.y=y;
			pic.bitmap=bitmap;
			pic.url=url;
			return pic;
		}
	}
}
