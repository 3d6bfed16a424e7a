/*
 * Image effects for a photo editor, done either on packed ARGB int arrays in Java or with GPUImage
 * filters. The array helpers turn an image gray (discolor), invert it from its blue channel
 * (simpleReverseColor), blur it in place (gaussBlur) and blend two arrays with a color dodge;
 * testGaussBlur chains them into a pencil-sketch look. Each GPU method builds a new GPUImage on
 * the application context, sets a filter and returns the filtered bitmap. getImageEffects picks an
 * effect by FilterType and getImageEffectsText picks its label, and each also leaves its last
 * result in a static field.
 */
package com.lorneza.image.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.lorneza.app.TopcallApplication;
import com.syrotix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class ImageUtils {
	/**
	 * Both getImageEffects and getImageEffectsText have a case for every constant, so a new
	 * constant needs a case in each.
	 */
	public static enum FilterType {
		SOURCE, BRIGHTNESS, SEPIA, SATURATION, VIGNETTE, SKETCH, MONOCHROME,GRAY_SCALE, SOBEL_EDGE, PIXELATION
	};

	/**
	 * Last bitmap returned by getQuickSnapEffect or getImageEffects, shared by all callers. A new
	 * call replaces it.
	 */
	static Bitmap bitmap = null;
	/**
	 * Last label returned by getImageEffectsText.
	 */
	static String str = null;

	/*
	 * @Desc:convert the color image to grayscale. @param Bitmap source : the
	 * source data. @return int[] pix : the data after transform.
	 */
	public static int[] discolor(Bitmap source) {
		// Each pixel becomes gray = 0.3R + 0.59G + 0.11B, truncated, with full alpha. The weights
		// add to 1, so the gray stays within 0..255; for example R200 G100 B50 gives 60 + 59 + 5.5
		// = 124.5, stored as 124 in all three channels.
		int picHeight = source.getHeight();
		int picWidth = source.getWidth();
		int location = 0;
		int[] pix = new int[picWidth * picHeight];
		source.getPixels(pix, 0, picWidth, 0, 0, picWidth, picHeight);
		for (int i = 0; i < picHeight; i++) {
			for (int j = 0; j < picWidth; j++) {
				location = i * picWidth + j;
				int nRed = (pix[location] & 0x00FF0000) >> 16;
				int nGreen = (pix[location] & 0x0000FF00) >> 8;
				int nBlue = pix[location] & 0x000000FF;
				int middle = (int) (nRed * 0.3 + nGreen * 0.59 + nBlue * 0.11);
				pix[location] = 0xFF000000 | (middle << 16) | (middle << 8)
						| middle;
			}
		}

		return pix;
	}
	
	/**
	 * Returns a new array and leaves the input as it was. Each channel becomes 255 minus itself
	 * and alpha is set to full, so 0xFF102030 becomes 0xFFEFDFCF.
	 */
	public static int[] reverseColor(int[] pixels){
		
		int length = pixels.length;
		int[] pix = new int[length];
		for(int i=0;i<length;i++){
			int nR = 0xFF - ((pixels[i] & 0x00FF0000) >> 16);
			int nG = 0xFF - ((pixels[i] & 0x0000FF00) >> 8);
			int nB = 0xFF - (pixels[i] & 0x000000FF);
			pix[i] = 0xFF000000 | (nR << 16) | (nG << 8) | nB;
		}
		return pix;
	}
	
	/*
	 * @ desc apply the Gauss blur on a bitmap data. @ param the int[] data :
	 * the input data. @ param the int width : the bitmap width. @ param the int
	 * height : the bitmap's height. @ param the int radius : the blur's radius.
	 * @ param the float sigma : the blur's sigma.
	 */
	public static void gaussBlur( int[] data,int width,int height,int radius,float sigma ){
		
		//define and initiate the Gauss matrix.
		float pa = (float)( 1/( Math.sqrt( 2*Math.PI )*sigma ) );
		// pa scales the curve and pb = -1/(2σ²) is its exponent factor. Because the weights are
		// later divided by their sum, pa has no effect on the result.
		float pb = -1/( 2*sigma*sigma );
		// Holds 2*radius+1 weights, with offset x stored at index x+radius. With radius 1 and
		// sigma 1, the raw values 0.607, 1, 0.607 normalize to about 0.274, 0.452, 0.274.
		float[] gaussMatrix = new float[ radius*2+1];
		float gaussSum = 0;
		int i=0;
		for( int x=-radius; x<=radius; x++,i++ ){
			float g = (float)( pa * Math.exp( pb * x * x ) );
			gaussMatrix[i] = g;
			gaussSum += g;
		}
		i=0;
		for( int l=gaussMatrix.length; i<l; i++ ){
			gaussMatrix[i] /= gaussSum;
		}
		
		//blur the line.
		int[] src = data.clone();
		// The horizontal pass reads from the copy src and writes into data, so pixels already
		// blurred in this row do not feed into their neighbours.
		for( int y=0; y<height; y++ ){
			for( int x=0; x<width; x++){
				float r=0,g=0,b=0;
				// Only the weights of neighbours inside the row are summed and then divided out,
				// so edge pixels are averaged over fewer neighbours instead of getting darker. At
				// x=0 with the radius 1 kernel, the sum is 0.452 + 0.274 = 0.726.
				gaussSum = 0;
				for( int j=-radius; j<=radius; j++ ){
					int k = x+j;
					if( k>=0 && k<width ){
						int index = y*width+k;
						
						int color = src[index];
						int cr = (color & 0x00FF0000 ) >> 16;
						int cg = (color & 0x0000FF00 ) >> 8;
						int cb = color & 0x000000FF;
						
						
						r += cr*gaussMatrix[j+radius];
						g += cg*gaussMatrix[j+radius];
						b += cb*gaussMatrix[j+radius];
						gaussSum += gaussMatrix[j+radius];
					}
				}
				int index = y*width+x;
				
				// Each channel is a weighted average of values in 0..255, so after truncation it
				// stays in range without clamping.
				int cr = (int)( r/gaussSum );
				int cg = (int)( g/gaussSum );
				int cb = (int)( b/gaussSum );
				
				// The source alpha is dropped and every output pixel is fully opaque.
				data[index] = 0xFF000000 | (cr << 16) | (cg << 8) | cb;
			}
		}
		
		//blur the column.
		src = data.clone();
		// The vertical pass runs on a fresh copy of the horizontally blurred data, so the two 1D
		// passes together give the full 2D Gaussian blur.
		for( int x=0;x<width; x++ ){
			for( int y=0; y<height; y++ ){
				float r=0,g=0,b=0;
				gaussSum = 0;
				for( int j=-radius; j<=radius; j++ ){
					int k = y+j;
					if( k>=0 && k<height ){
						int index = k*width+x;
						
						int color = src[ index ];
						int cr = ( color & 0x00FF0000 )>>16;
						int cg = ( color & 0x0000FF00 )>>8;
						int cb = ( color & 0x000000FF );
						
						r += cr*gaussMatrix[j+radius];
						g += cg*gaussMatrix[j+radius];
						b += cb*gaussMatrix[j+radius];
						gaussSum += gaussMatrix[j+radius];
					}
				}
				int index = y*width+x;
				
				int cr = (int)(r/gaussSum);
				int cg = (int)(g/gaussSum);
				int cb = (int)(b/gaussSum);
				
				data[index] = 0xFF000000 | (cr << 16) | (cg << 8) | cb;
			}
		}
	}
	/*
	 * @desc: dodge the two color data, the result is written into baseColor.
	 * @ the baseColor: the bottom color data. @ the mixColor: the mix color data.
	 */
	public static void colorDodge( int[] baseColor, int[] mixColor ){
		
		// mixColor must be at least as long as baseColor, and baseColor is overwritten with the
		// result.
		int length = baseColor.length;
		for( int i=0; i<length; i++ ){
			//for each pixel.
			int bColor = baseColor[i];
			int br = ( bColor & 0x00FF0000 ) >> 16;
			int bg = ( bColor & 0x0000FF00 ) >> 8;
			int bb = ( bColor & 0x000000FF );
			
			int mColor = mixColor[i];
			int mr = ( mColor & 0x00FF0000 ) >> 16;
			int mg = ( mColor & 0x0000FF00 ) >> 8;
			int mb = ( mColor & 0x000000FF );
			
			int nr = colorDodgeFormular( br,mr );
			int ng = colorDodgeFormular( bg,mg );
			int nb = colorDodgeFormular( bb,mb );
			
			baseColor[i] = 0xFF000000 |(nr << 16)|(ng << 8)| nb;
		}
	}
	
	private static int colorDodgeFormular( int base, int mix){
		
		// The dodge result is base + base*mix/(255-mix) in integer math, and mix of 255 gets its
		// own branch so there is no division by zero. For base 100 and mix 128, 12800/127 = 100,
		// giving 200; for base 200 and mix 200, 40000/55 = 727, giving 927, which is clamped to
		// 255.
		int result = ( mix>=255 )?( base>0?255:0 ):base + base*mix/( 255-mix);
		result = ( result>255 )?255:result;
		return result;
	}
	/*
	 * @desc: convert the color data to simple color data, because we use
	 * the color data's blue to calculate the result. @param the int[] source
	 * the color data. @return int[] result: the simple color data.
	 */
	public static int[] simpleReverseColor( int[] source ){
		
		// Only the blue channel is read, which works because discolor output has equal R, G and B.
		// A blue of 124 becomes a gray of 131.
		int length = source.length;
		int[] result = new int[length];
		
		for(int i=0; i<length; i++ ){
			int color = source[i];
			int b = 0xFF - ( color & 0x000000FF );
			result[i] = 0xFF000000 | (b << 16) | (b << 8) | b;
		}
		return result;
	}
	
	/**
	 * r is the blur radius and fai is the sigma. Where the image is flat, the blurred inverse
	 * equals 255 - gray, and the dodge gives gray*255/gray = 255 (white). Only near edges does the
	 * blur differ from the inverse, so dark lines remain, which gives the sketch look.
	 */
	public static Bitmap testGaussBlur( Bitmap source,int r,int fai ){
		
		int width = source.getWidth();
		int height = source.getHeight();
		
		//step1:discolor the source data to grayscale.
		int[] pixel = ImageUtils.discolor( source );
		
		int[] copixel = ImageUtils.simpleReverseColor( pixel );
		
		//step2: blur the inverted copy.
		ImageUtils.gaussBlur( copixel,width,height,r,fai);
		
		//step3: dodge the color data.
		ImageUtils.colorDodge( pixel,copixel );
		
		// pixel now holds the dodged result with full alpha, so it can be wrapped as an ARGB_8888
		// bitmap of the source size.
		Bitmap bitmap = Bitmap.createBitmap( pixel,width,height,Bitmap.Config.ARGB_8888);
		return bitmap;
	}

	/**
	 * @function sharpen filter
	 * @param bmp
	 * @return
	 */
	public static Bitmap addSharpenFilter(Bitmap bmp) {
		// Each add*Filter method builds its own GPUImage, applies one filter with default settings
		// and returns a new bitmap, without changing the static bitmap field.
		GPUImage gpuimg = new GPUImage(TopcallApplication.context());
		gpuimg.setFilter(new GPUImageSharpenFilter());
		gpuimg.setImage(bmp);
		return gpuimg.getBitmapWithFilterApplied(bmp);
	}

	/**
	 * @function color blend filter
	 * @param bmp
	 * @return
	 */
	public static Bitmap addColorBlendFilter(Bitmap bmp) {
		// Same pattern as addSharpenFilter, using a color blend filter.
		GPUImage gpuimg = new GPUImage(TopcallApplication.context());
		gpuimg.setFilter(new GPUImageColorBlendFilter());
		gpuimg.setImage(bmp);
		return gpuimg.getBitmapWithFilterApplied(bmp);
	}

	/**
	 * @function color invert filter
	 * @param bmp
	 * @return
	 */
	public static Bitmap addColorInvertFilter(Bitmap bmp) {
		// Same pattern, inverting the colors on the GPU rather than with reverseColor.
		GPUImage gpuimg = new GPUImage(TopcallApplication.context());
		gpuimg.setFilter(new GPUImageColorInvertFilter());
		gpuimg.setImage(bmp);
		return gpuimg.getBitmapWithFilterApplied(bmp);
	}

	/**
	 * @function emboss filter
	 * @param bmp
	 * @return
	 */
	public static Bitmap addEmbossFilter(Bitmap bmp) {
		// Same pattern, using the emboss filter.
		GPUImage gpuimg = new GPUImage(TopcallApplication.context());
		gpuimg.setFilter(new GPUImageEmbossFilter());
		gpuimg.setImage(bmp);
		return gpuimg.getBitmapWithFilterApplied(bmp);
	}

	/**
	 * @function screen blend filter
	 * @param bmp
	 * @return
	 */
	public static Bitmap addScreenBlendFilter(Bitmap bmp) {
		// Same pattern, using the screen blend filter.
		GPUImage gpuimg = new GPUImage(TopcallApplication.context());
		gpuimg.setFilter(new GPUImageScreenBlendFilter());
		gpuimg.setImage(bmp);
		return gpuimg.getBitmapWithFilterApplied(bmp);
	}

	/**
	 * Applies opacity, contrast and brightness as one filter group. The contrast and brightness
	 * filters are set through FilterAdjuster with 80 and 60 before they are grouped. The result is
	 * also stored in the static bitmap field.
	 */
	public static Bitmap getQuickSnapEffect(Bitmap bmp, Context mContext) {
		GPUImage gpuimg = new GPUImage(TopcallApplication.context());
		ArrayList<GPUImageFilter> mFilters = new ArrayList<GPUImageFilter>();
		gpuimg.setImage(bmp);

		GPUImageFilter mOpacityFilter = new GPUImageOpacityFilter();
		mFilters.add(mOpacityFilter);

		GPUImageFilter mContrastFilter = new GPUImageContrastFilter();
		GPUImageFilterTools.FilterAdjuster contrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
				mContrastFilter);
		contrastFilterAdjuster.adjust(80);
		mFilters.add(mContrastFilter);

		GPUImageFilter brightnessFilter = new GPUImageBrightnessFilter();
		GPUImageFilterTools.FilterAdjuster brightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
				brightnessFilter);
		brightnessFilterAdjuster.adjust(60);
		mFilters.add(brightnessFilter);

		// The filter group runs its filters in list order: opacity, then contrast, then
		// brightness.
		GPUImageFilter filter = new GPUImageFilterGroup(mFilters);
		gpuimg.setFilter(filter);
		gpuimg.requestRender();
		 bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
		 return bitmap;
	}
	/**
	 * The GPUImage is built and given the image before the switch, even for SOURCE and SKETCH,
	 * which do not use it. A null filterType makes the switch throw NullPointerException.
	 */
	public static Bitmap getImageEffects(FilterType filterType,
			Bitmap bmp, Context mContext) {
		 
		GPUImage gpuimg = new GPUImage(TopcallApplication.context());
		gpuimg.setImage(bmp);
		switch (filterType) {

		case SOURCE:
			
			// SOURCE returns the same Bitmap object that was passed in, not a copy.
			bitmap = bmp;
			break;
		case BRIGHTNESS:
			GPUImageFilter brightnessFilter = new GPUImageBrightnessFilter(1.5f);
			GPUImageFilterTools.FilterAdjuster brightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
					brightnessFilter);
			brightnessFilterAdjuster.adjust(55);
			gpuimg.setFilter(brightnessFilter);
			gpuimg.requestRender();
			bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
			break;

		case SEPIA:
			GPUImageSepiaFilter sepiaFilter = new GPUImageSepiaFilter();
			gpuimg.setFilter(sepiaFilter);
			bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
			break;
		case SATURATION:
			GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(
					1.0f);
			GPUImageFilterTools.FilterAdjuster saturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
					saturationFilter);
			saturationFilterAdjuster.adjust(70);
			gpuimg.setFilter(saturationFilter);
			gpuimg.requestRender();
			bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
			break;

		case VIGNETTE:
			PointF centerPoint = new PointF();
			centerPoint.x = 0.5f;
			centerPoint.y = 0.5f;
			// The vignette is centered at the middle of the image, with a black color, a start of
			// 0.3 and an end of 0.75.
			GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(
					centerPoint, new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f);
			gpuimg.setFilter(vignetteFilter);
			bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
			break;
		case SKETCH:
			// SKETCH runs on the CPU through testGaussBlur with radius 10 and sigma 1, so the
			// kernel has 21 weights, nearly all of them at the centre.
			bitmap = testGaussBlur(bmp, 10, 1);
			break;
		case MONOCHROME:
			// Monochrome at full intensity 1.0, tinted with the RGBA color 0.6, 0.45, 0.3, 1.0.
			GPUImageMonochromeFilter monochromeFilter = new GPUImageMonochromeFilter(
					1.0f, new float[] { 0.6f, 0.45f, 0.3f, 1.0f });
			gpuimg.setFilter(monochromeFilter);
			bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
			break;
		case GRAY_SCALE:
			GPUImageGrayscaleFilter grayscaleFilter = new GPUImageGrayscaleFilter();
			gpuimg.setFilter(grayscaleFilter);
			bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
			break;
		case SOBEL_EDGE:
			GPUImageSobelEdgeDetection sobelEdgeFilter = new GPUImageSobelEdgeDetection();
			gpuimg.setFilter(sobelEdgeFilter);
			bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
			break;
		case PIXELATION:
			GPUImagePixelationFilter pixelationFilter = new GPUImagePixelationFilter();
			GPUImageFilterTools.FilterAdjuster pixelationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
					pixelationFilter);
			// The pixelation level is set through FilterAdjuster with 8 before the filter is
			// attached.
			pixelationFilterAdjuster.adjust(8);
			gpuimg.setFilter(pixelationFilter);
			gpuimg.requestRender();
			bitmap = gpuimg.getBitmapWithFilterApplied(bmp);
			break;
		}
		// The returned bitmap is also kept in the static field until the next call replaces it.
		return bitmap;
	}
	
	/**
	 * Looks up the label for each effect in the string resources of the given context, and also
	 * keeps it in the static str field.
	 */
	public static String getImageEffectsText(FilterType filterType, Context context) {
		
		switch (filterType) {

		case SOURCE:
			str = context.getResources().getString(R.string.str_filter_type_source);
			break;
		case BRIGHTNESS:
			str = context.getResources().getString(R.string.str_filter_type_brightness);
			break;

		case SEPIA:
			str = context.getResources().getString(R.string.str_filter_type_sepia);
			break;
		case SATURATION:
			str = context.getResources().getString(R.string.str_filter_type_saturation);
			break;
		case VIGNETTE:
			str = context.getResources().getString(R.string.str_filter_type_vignette);
			break;

		case SKETCH:
			str = context.getResources().getString(R.string.str_filter_type_sketch);
			break;
		case MONOCHROME:
			str = context.getResources().getString(R.string.str_filter_type_monochrome);
			break;
		case GRAY_SCALE:
			str = context.getResources().getString(R.string.str_filter_type_gray_scale);
			break;
		case SOBEL_EDGE:
			str = context.getResources().getString(R.string.str_filter_type_sobel_edge);
			break;
		case PIXELATION:
			str = context.getResources().getString(R.string.str_filter_type_pixelation);
			break;
		}
		return str;
	}
}
