/*
 * FilterAdjuster wraps one GPUImage filter and turns a percentage into that filter's own parameter
 * by a linear map. The filter type is chosen by instanceof on each adjust call, so one adjuster
 * serves any of the four kinds.
 */
package com.lorneza.image.editor;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * Sets a filter's strength from a 0..100 percentage, mapped onto that filter's own range.
 */
public class GPUImageFilterTools {
	public static class FilterAdjuster {
		private final GPUImageFilter mFilter;

		public FilterAdjuster(GPUImageFilter filter) {
			mFilter = filter;
		}

		/**
		 * Brightness -1..1, contrast and saturation 0..2, pixel size 1..100. Other filters have
		 * nothing to adjust.
		 */
		public void adjust(int percentage) {
			if (mFilter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) mFilter).setBrightness(range(percentage, -1.0f, 1.0f));
			} else if (mFilter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) mFilter).setContrast(range(percentage, 0.0f, 2.0f));
			} else if (mFilter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) mFilter).setSaturation(range(percentage, 0.0f, 2.0f));
			} else if (mFilter instanceof GPUImagePixelationFilter) {
				((GPUImagePixelationFilter) mFilter).setPixel(range(percentage, 1.0f, 100.0f));
			}
		}

		/**
		 * Linear map where 0 gives start and 100 gives end. Brightness at 25 gives (1 - (-1)) * 25
		 * / 100 + (-1) = -0.5; pixelation at 50 gives 99 * 50 / 100 + 1 = 50.5. Percentages
		 * outside 0..100 are not clamped and land outside the range.
		 */
		private static float range(int percentage, float start, float end) {
			return (end - start) * percentage / 100.0f + start;
		}
	}
}
