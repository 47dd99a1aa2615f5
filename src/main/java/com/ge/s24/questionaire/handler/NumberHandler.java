/*
 * Edits a numeric answer in a text field and, for answers tied to an article, also reacts to
 * barcode scans. onCreate reads the numberType, minVal and maxVal options, and when the answer is
 * an AlAnswer it loads that answer's Article; if the load fails, the article stays null.
 * addInputView picks a signed-integer or signed-decimal keyboard and shows any stored number. When
 * the arguments carry the barcode_scanner flag, the view is prefilled with 1 and moves on using
 * the article's name and EAN. validate parses the text, rounds it to two places and checks its
 * range before writing both the number and its formatted text to the answer.
 */
package com.ge.s24.questionaire.handler;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.Article;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.mc.framework.db.Dao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * This Class implements the NumberHandler
*/
public class NumberHandler extends AbstractQuestionHandler implements BluetoothScanner.OnBarcodeListener{

  // -- a t t r i b u t e s ---------------------------------------------------
  private EditText editText;
  /**
   * Used both to parse input with grouping separators and to format stored text, with at most two
   * fraction digits; the symbols follow the default locale.
   */
  DecimalFormat decimalFormat = new DecimalFormat("#,##0.##");
  /**
   * Formats without a fraction, so a stored 12.0 is shown as "12".
   */
  DecimalFormat integerFormat = new DecimalFormat("#");

  String numberType;

  Number maxVal;
  Number minVal;
  private Article mArticle;
  
  public static final int MAX_POST_DECIMAL = 3;
  /**
   * validate rejects any value of 10 to this power or more, that is 10000000000000 and up.
   */
  public static final int MAX_PRE_DECIMAL = 13;

  

  // -- public functions ------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Get the Options from the Question
    this.numberType = getOption("numberType", "integer");
    this.maxVal = getOption("maxVal", null);
    this.minVal = getOption("minVal", null);

    try {
      // Only an AlAnswer carries an article id, so every other answer type leaves mArticle null.
      if (this.abstractAnswer instanceof AlAnswer) {
        AlAnswer aAnswer = (AlAnswer) this.abstractAnswer;
        this.mArticle = Dao.read(aAnswer.getArticleId(), Article.class);
      }
    } catch(Exception e){
      e.printStackTrace();
      this.mArticle = null;
    }
    
    
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View elementView = super.onCreateView(inflater, container, savedInstanceState);
    // Prefills 1 and advances with the article's name and EAN, so mArticle must have been loaded.
    // Clearing the flag afterwards means the onResume that follows, which checks the same flag,
    // does not repeat this.
    if(getArguments().getBoolean("barcode_scanner", false)){
      editText.setText("1");
      goNext(mArticle.getName() + " " + mArticle.getEan());
      getArguments().putBoolean("barcode_scanner", false);
    }

    return elementView;
  }
  
  @Override
  public void onResume(){
    super.onResume();
    if(getArguments().getBoolean("barcode_scanner", false)){
      editText.setText("1");
      goNext(mArticle.getName() + " " + mArticle.getEan());
    }
  }
  
  @Override
  protected void addInputView(LayoutInflater inflater, LinearLayout content, Bundle savedInstanceState) {
    editText = new EditText(getActivity());
    editText.setId(R.id.editText);
    if ("integer".equals(numberType)) {
      editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    } else {
      editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    // A stored value is shown only when both text and number are set; integer questions drop the
    // fraction, so 5.0 is shown as "5".
    if (this.abstractAnswer.getCharValue() != null && this.abstractAnswer.getNumValue() != null){
      if (this.numberType.equals("integer")) {
        editText.setText(integerFormat.format(this.abstractAnswer.getNumValue()));
      } else {
        editText.setText(this.abstractAnswer.getNumValue() + "");
      }
    }
    content.addView(editText);
    
    setDefaultInputActions(editText, true);
    
    editText.requestFocus();
  }

  @Override
  protected String validate() {

    String text = editText.getText().toString();
    // Empty input is an error only for mandatory questions; otherwise the answer is cleared.
    if ("".equals(text)) {
      if (mandatory) {
        return getActivity().getString(R.string.please_enter_value);
      } else {
      	// Existence answers get null text, and the article id is passed to
      	// Application.setIdToReset, which again needs mArticle. Every other type stores an empty
      	// string.
      	if(question.getType().equals(QuestionType.existence.name())){
      		abstractAnswer.setNumValue(null);
          abstractAnswer.setCharValue(null);
          Application.setIdToReset(this.mArticle.getId());
      	} else {
      		abstractAnswer.setNumValue(null);
      		abstractAnswer.setCharValue("");
      	}
      }
    } else {

      try {
        BigDecimal val = null;
        try {
          // A plain decimal string parses directly. Text such as "1,234.5" fails that parse and
          // falls back to decimalFormat; if that also fails, the ParseException yields
          // please_enter_number.
          val = new BigDecimal(text);
        } catch (NumberFormatException e2) {
          val = new BigDecimal(decimalFormat.parse(text).doubleValue());
        }
        // Rounds to two places half up, so 2.345 becomes 2.35 and 2.344 becomes 2.34, before the
        // range checks.
        val = val.setScale(2, RoundingMode.HALF_UP);
        // Max Pre Decimal
        if (val.doubleValue() >= Math.pow(10, MAX_PRE_DECIMAL)) {
          return getActivity().getString(R.string.value_has_to_be_less, decimalFormat.format(Math.pow(10, MAX_PRE_DECIMAL)));
        
        } else if (maxVal != null && val.doubleValue() > maxVal.doubleValue()) {
          return getActivity().getString(R.string.value_has_to_be_less, decimalFormat.format(maxVal));
        } else if (minVal != null && val.doubleValue() < minVal.doubleValue()) {
          return getActivity().getString(R.string.value_has_to_be_greater_than, decimalFormat.format(minVal));
        } else {
          // The number is kept as a double and the text in display form, so 1234.5 is stored as
          // 1234.5 with the text "1,234.5" under comma grouping.
          abstractAnswer.setNumValue(val.doubleValue());
          abstractAnswer.setCharValue(decimalFormat.format(val));
        }

      } catch (ParseException e) {
        return getActivity().getString(R.string.please_enter_number);
      }
    }
    return null;
  }


  @Override
  public void onBarcodeReceived(String code) {
    // Stock, Facings, Existence questions expect the Product Barcode and write 1 on positive input
    if(question.getType().equals(QuestionType.stock.name()) || question.getType().equals(QuestionType.existence.name()) || question.getType().equals(QuestionType.facing.name())){
      // A scan counts only if it equals the article's EAN; it then sets 1 and advances. Other
      // codes are ignored for these types, while any other type copies the scanned code into the
      // field.
      if(this.mArticle != null && this.mArticle.getEan().equals(code)){
        editText.setText("1");
        goNext();
      } 
    } else {
      editText.setText(code);
    }
  }
  
  /**
   * Scanner status updates and scanner exceptions are accepted and ignored here.
   */
  @Override
  public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus status, String message) {
  }
  
  @Override
  public void onScannerException(ScannerException exception) {
  }

}
