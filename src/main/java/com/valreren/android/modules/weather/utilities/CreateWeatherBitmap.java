package com.valreren.android.modules.weather.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.galrevex.kdfw.R;
import com.valreren.android.library.uberfeed.utilities.DataUtilities;

/**
 * Creates the highTemp/lowTemp bitmaps represented in the forecast
 * 
 * 
 *
 */
public final class CreateWeatherBitmap
{
    public static final int TEMP_HOT = 100;
    public static final int TEMP_COLD = 0;
    
    
    private CreateWeatherBitmap()
    {
       
    }
   
   
   /**
    * Create a custom temperature high/low range bitmap drawable based on the
    * min/max of the set, where hightTemp/lowTemp is value of this range.
    * 
    * @param context
    * @param bmpHeight
    * @param minTemp
    * @param maxTemp
    * @param lowTemp
    * @param highTemp
    * @return the rendered bitmap
    */
   public static Bitmap getBitmapDrawable(Context context, int bmpHeight, int minTemp, int maxTemp, int lowTemp, int highTemp)
   {
      // retrieve sizes from dimens.xml
      Resources r = context.getResources();
      int dim = (int)r.getDimension(R.dimen.weather_module_graphic_text_size);
      int topPadding = (int)r.getDimension(R.dimen.weather_module_graphic_top_offset);
      int bottomPadding = (int)r.getDimension(R.dimen.weather_module_graphic_bottom_offset);
      // Drawable height between the top and bottom paddings.
      int singleFrameHeight = bmpHeight - topPadding - bottomPadding;
      int stemWidth = (int)r.getDimension(R.dimen.weather_module_graphic_stem_width);
      int circleRadius = (int)r.getDimension(R.dimen.weather_module_graphic_circle_radius);
      int bmpWidth = circleRadius * 4;
      float range = maxTemp - minTemp;
      // Pixels per degree, kept fractional so the whole frame is used. Example: 200 px over a
      // 30-degree range gives about 6.67 px. An empty range is treated as one degree.
      float degreeHeight = singleFrameHeight / (range == 0 ? 1 : range);

      float yMax  = 0;
      float yMin = 0;
      
      // this sets up the y component of the gradient using the colors in LinearGradient
      if (minTemp > TEMP_COLD)
      {
         yMin = (singleFrameHeight) + (minTemp - TEMP_COLD) * (degreeHeight);
      }
      else
      {
         yMin = (singleFrameHeight) - (TEMP_COLD - minTemp) * (degreeHeight);
      }
      // yMin is the row of 0 degrees and yMax the row of 100 degrees, both measured without
      // topPadding. Both branches above work out to singleFrameHeight + minTemp * degreeHeight.
      // Example: frame 200, min 40, max 80 gives 5 px, yMin 400, yMax -100.
      yMax = (maxTemp - TEMP_HOT) * (degreeHeight);
      
      // set up the text prop
      Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setColor(context.getResources().getColor(R.color.theme_subtext));
      textPaint.setTextSize(dim);
      textPaint.setTextAlign(Paint.Align.CENTER);
      
      // assign dimensions for bitmap
      Bitmap bm = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
      Canvas c = new Canvas(bm);
      
      // set the color of the bitmap
      c.drawColor(r.getColor(R.color.theme_base));
      
      // we need to do simple math to get the lineHigh and lowTemp
      int spot = (int) (singleFrameHeight - ((float) lowTemp - minTemp) * degreeHeight + topPadding);
      int highSpot = (int) (singleFrameHeight - ((float) highTemp - minTemp) * degreeHeight + topPadding);
      int center = bmpWidth / 2;
      
      Paint p = getPaint(yMax, yMin);
      
      c.drawCircle(center, spot, circleRadius, p);
      c.drawCircle(center, highSpot, circleRadius, p);
      c.drawRect(center - (stemWidth / 2), spot, center + (stemWidth / 2), highSpot, p);
      
      // The low label goes below the low circle and the high label above the high circle. The 2,
      // 10 and 16 offsets are raw pixels and do not scale with screen density.
      c.drawText(DataUtilities.getFormattedTemperature(String.valueOf(lowTemp)).toString(), center + 2, spot + circleRadius * 2 + 16, textPaint);
      c.drawText(DataUtilities.getFormattedTemperature(String.valueOf(highTemp)).toString(), center + 2, highSpot - (circleRadius + 10), textPaint);

      return bm;
   }
   
   
   /**
    * There are ten individually colored lines of constant thickness are used to
    * define a perfectly contiguous color gradient for the low/high temperature range,
    * with a maximum temperature range of 100.
    * 
    * Each of the defined colors are listed next to their relative temperature.  So
    * the 1.0f at the bottom corresponds to the 100F degree temperature.
    * 
    * 
    * 1.0f, 0x7f4c7c //
    * 0.9f, 0xc422bd  //  PURPLE
    * 0.8f, 0x6f73f7  //
    * 0.7f, 0x005ffb  //
    * 0.6f, 0x003f81
    * 0.5f, 0x009017  //  GREEN
    * 0.4f, 0x7cd628  //
    * 0.3f, 0xffab26  //  ORANGE
    * 0.2f, 0xff4017  //  RED ORANGE
    * 0.1f, 0xff6252
    * 0.0f, 0xffc0c0
    * 
    * @param yMax
    * @param yMin
    */
   public static Paint getPaint(float yMax, float yMin)
   {
      float color0 = 0.0f;
      float color1 = 0.1f;
      float color2 = 0.2f;
      float color3 = 0.3f;
      float color4 = 0.4f;
      float color5 = 0.5f;
      float color6 = 0.6f;
      float color7 = 0.7f;
      float color8 = 0.8f;
      float color9 = 0.9f;
      float color10 = 1.0f;
      int iColor0 = Color.parseColor("#ffc0c0");
      int iColor1 = Color.parseColor("#ff6252");
      int iColor2 = Color.parseColor("#ff4017");
      int iColor3 = Color.parseColor("#ffab26");
      int iColor4 = Color.parseColor("#7cd628");
      int iColor5 = Color.parseColor("#009017");
      int iColor6 = Color.parseColor("#003f81");
      int iColor7 = Color.parseColor("#005ffb");
      int iColor8 = Color.parseColor("#6f73f7");
      int iColor9 = Color.parseColor("#c422bd");
      int iColor10 = Color.parseColor("#7f4c7c");
      
      // Stop 0.0 lies at (0, yMax) and 1.0 at (0, yMin). With the values from getBitmapDrawable,
      // iColor0 paints the 100-degree row and iColor10 the 0-degree row. CLAMP extends the end
      // colors past those rows.
      Shader shader = new LinearGradient(0, yMax, 0, yMin, 
              new int[] {iColor0, iColor1, iColor2, iColor3, iColor4, iColor5, iColor6, iColor7, iColor8, iColor9, iColor10,}, 
              new float[] { color0, color1, color2, color3, color4, color5, color6, color7, color8, color9, color10,}, 
              Shader.TileMode.CLAMP );
      Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
      p.setShader(shader);
      return p;
   }
}
