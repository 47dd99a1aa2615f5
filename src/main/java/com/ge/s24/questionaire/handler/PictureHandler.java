/*
 * Lets the user take one photo for an answer and shows it. onCreate resolves the answer's picture
 * file from the service day id and the answer id. addInputView adds a capture button, a no-picture
 * text and an image view, and updateStatus shows either the image or the text depending on whether
 * that file exists. The button saves the answer and opens PhotoActivityNoExif with the target
 * file. On return, the file's presence alone decides whether the answer gets a timestamp name, 1
 * and the current date, or is cleared; the answer is then saved, and an existing photo is copied
 * to the synch folder.
 */
package com.ge.s24.questionaire.handler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.s24.PhotoActivityNoExif;
import com.ge.s24.R;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.mc.framework.db.Dao;
import com.mc.framework.file.FileHelper;
import com.mc.framework.util.Density;
import com.mc.framework.util.ExceptionHandler;
import com.mc.framework.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureHandler extends AbstractQuestionHandler implements View.OnClickListener {

  private ImageView imageView;
  private File answerFile;
  private TextView noPictureText;

  /**
   * Kept so the previous bitmap can be recycled before a new one is decoded.
   */
  private Bitmap currentBitmap;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs the answer id, so it must run after super.onCreate.
    answerFile = getAnswerPicture();
  }

  @Override
  protected void addInputView(LayoutInflater inflater, LinearLayout content, Bundle savedInstanceState) {
    Button takePicture = new Button(getActivity());
    takePicture.setText(R.string.take_picture);
    takePicture.setOnClickListener(this);

    content.addView(takePicture);

    noPictureText = new TextView(getActivity());
    noPictureText.setText(R.string.no_picture_given);

    content.addView(noPictureText);

    imageView = new ImageView(getActivity());
    content.addView(imageView);

    updateStatus();
  }

  public void updateStatus() {
    if (answerFile.exists()) {
      imageView.setVisibility(View.VISIBLE);
      if (currentBitmap != null) {
        // Recycles the old bitmap to free its pixel memory before a replacement is loaded.
        currentBitmap.recycle();
      }

      // Decoded scaled to fit within about 200 dp on each side, not at full photo size.
      currentBitmap = ImageUtil.loadScaledBitmapFromFile(answerFile, Density.dpToPx(200), Density.dpToPx(200));
      imageView.setImageBitmap(currentBitmap);
      noPictureText.setVisibility(View.GONE);
    } else {
      imageView.setVisibility(View.GONE);
      noPictureText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected String validate() {
    // Resolves the file again instead of using answerFile; optional questions always pass.
    if (mandatory && !getAnswerPicture().exists()) {
      return getActivity().getString(R.string.please_take_picture);
    } else {
      return null;
    }
  }

  public File getAnswerPicture() {
    return AbstractAnswerViewHelper.getAnswerPicture(getQuestionaireActivity().getServiceday().getId(), abstractAnswer.getId());
  }
  
  public File getAnswerSynchPicture(){
    return AbstractAnswerViewHelper.getAnswerPicture("answer-pictures-synch", getQuestionaireActivity().getServiceday().getId(), abstractAnswer.getId());
  }

  @Override
  public void onClick(View v) {
    Dao.save(abstractAnswer);

    Intent intent = new Intent(getActivity(), PhotoActivityNoExif.class);
    intent.putExtra("EXTRA_FILE", answerFile);
    intent.putExtra("EXTRA_PHOTO_TIMESTAMP_TAG", true);
    intent.putExtra("EXTRA_PHOTO_LONG_SIDE", 1000);
    intent.putExtra("EXTRA_PHOTO_SCALE_TO_SIZE", true);
    // Request code 23 is not checked in onActivityResult, which judges only by whether the file
    // exists.
    startActivityForResult(intent, 23);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (answerFile.exists()) {
      // The answer text is the current time in the pattern yyyy-MM-dd_HH:mm:ss followed by ".jpg".
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMANY);
      Date d = new Date();
      String answerText = sdf.format(d) + ".jpg";
      abstractAnswer.setCharValue(answerText);
      abstractAnswer.setNumValue(1d);
      abstractAnswer.setTimestampValue(d);
      Dao.save(abstractAnswer);
      
      try {
        // A failed copy is only written to the error file; the answer has already been saved as
        // having a picture.
        FileHelper.copyFile(answerFile, this.getAnswerSynchPicture());
      } catch (IOException e) {
        ExceptionHandler.writeErrorFile(e);
      }
    } else {
      // Without a file, all three values are cleared, so a cancelled capture removes any earlier
      // answer values.
      abstractAnswer.setCharValue(null);
      abstractAnswer.setNumValue(null);
      abstractAnswer.setTimestampValue(null);
      Dao.save(abstractAnswer);

    }    
    updateStatus();
  }
}
