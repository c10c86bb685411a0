/*
 * Produces a blurred, downscaled copy of a bitmap as a drawable. The source is re-encoded as JPEG
 * and decoded again with a sample size, so the blur runs on fewer pixels. A RenderScript blur
 * intrinsic then writes its output back into the decoded bitmap.
 */
package fast.junk.cleaner.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BlurUtils {
    public static Drawable blurBitmap(Bitmap bp, Context context, int sample) {
        Bitmap bitmap;
        //初始化脚本
        RenderScript renderScript = RenderScript.create(context);
        //模糊度
        float radius = 8;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoder subsampling factor: with sample 4 a 1080x1920 source comes back near 270x480, so
        // the blur touches about one sixteenth of the pixels.
        options.inSampleSize = sample;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The source bitmap is only read; quality 50 keeps the intermediate bytes small, and the
        // JPEG round trip drops any transparency.
        bp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bitmapByte = baos.toByteArray();


        InputStream stream = new ByteArrayInputStream(bitmapByte);
        bitmap = BitmapFactory.decodeStream(stream, null, options);

        //创建模糊用的bitmap
        Allocation allocationIn = Allocation.createFromBitmap(renderScript, bitmap);
        // The output allocation has the same type as the input, so its result can be copied
        // straight back into the decoded bitmap.
        Allocation allocationOut = Allocation.createTyped(renderScript, allocationIn.getType());
        //2、创建模糊脚本
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        //设置模糊半径
        scriptIntrinsicBlur.setRadius(radius);
        //设置输入
        scriptIntrinsicBlur.setInput(allocationIn);
        //执行模糊，输出到allocationOut
        scriptIntrinsicBlur.forEach(allocationOut);
        //将模糊后的数据copy到bitmap
        allocationOut.copyTo(bitmap);
        // The RenderScript objects are released only after copyTo has filled the bitmap.
        allocationIn.destroy();
        allocationOut.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();

        return new BitmapDrawable(context.getResources(), bitmap);

    }

}
