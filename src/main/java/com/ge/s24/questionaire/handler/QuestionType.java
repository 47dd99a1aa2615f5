/*
 * Maps each question type name stored on a Question to the handler class that edits it; several
 * names share one handler, for example number, facing, stock and existence all use NumberHandler.
 * getHandler finds the constant for the question's type string, creates a new handler by
 * reflection and passes it the question through the fragment arguments. The two-argument form also
 * passes the barcode flag. The two static predicates mark which placement select types feed
 * another's answer and which depend on one; option_select is in both groups.
 */
package com.ge.s24.questionaire.handler;

import android.os.Bundle;

import com.ge.s24.domain.Question;
import com.ge.s24.questionaire.article.ArticleQuestionaireHandler;
import com.ge.s24.questionaire.placement.PlacementQuestionaireHandler;
import com.ge.s24.questionaire.serviceday.ArticleHandler;
import com.ge.s24.questionaire.serviceday.ArticleSortimentHandler;

public enum QuestionType {

  bool(BoolHandler.class),
  confirm_bool(ConfirmBoolHandler.class),
  text(TextHandler.class),
  textRestricted200(TextHandler200.class),
  number(NumberHandler.class),
  facing(NumberHandler.class),
  stock(NumberHandler.class),
  existence(NumberHandler.class),
  date(DateHandler.class),
  time(TimeHandler.class),
  select(SelectHandler.class),
  location_select(PlacementLocationSelectHandler.class),
  option_select(PlacementOptionSelectHandler.class),
  quantity_select(PlacementQuantitySelectHandler.class),
  reason_select(PlacementReasonSelectHandler.class),
  reason_detail_select(PlacementReasonDetailSelectHandler.class),
  reason_text(TextHandler.class), 
  multiple_choice(MultipleChoiceHandler.class),
  picture(PictureHandler.class),
  article(ArticleHandler.class),
  article_sortiment(ArticleSortimentHandler.class), 
  article_questionaire(ArticleQuestionaireHandler.class),
  placing_questionaire(PlacementQuestionaireHandler.class),
  signature(SignatureHandler.class);

  /**
   * Every handler class here needs a public no-argument constructor, because createHandler builds
   * it with newInstance.
   */
  public final Class<? extends AbstractQuestionHandler> handlerClass; 

  private QuestionType(Class<? extends AbstractQuestionHandler> handlerClass){
    this.handlerClass = handlerClass;
  }

  private AbstractQuestionHandler createHandler(){
    try {
      return this.handlerClass.newInstance();
    } catch (Exception e) {
      // Any reflection failure is rethrown unchecked, with the original exception as its cause.
      throw new RuntimeException("Handler Class has to have an public constructor with", e);
    }
  }

  public static AbstractQuestionHandler getHandler(Question question){
    if(question == null){
      return null;
    }

    Bundle b = new Bundle();
    b.putSerializable("question", question);
	  // The type string must match a constant name exactly, including case; an unknown name throws
	  // IllegalArgumentException.
	  QuestionType qT = valueOf(question.getType());
    AbstractQuestionHandler handlerInstance = qT.createHandler();
    // Handlers read the question from the "question" key of these arguments.
    handlerInstance.setArguments(b);

    return handlerInstance;
  }
  
  public static AbstractQuestionHandler getHandler(Question question, boolean fromBarcodeScanner){
    if(question == null){
      return null;
    }

    Bundle b = new Bundle();
    b.putSerializable("question", question);
    // NumberHandler reads this flag to prefill 1 and advance when it opens.
    b.putBoolean("barcode_scanner", fromBarcodeScanner);
    QuestionType qT = valueOf(question.getType());
    AbstractQuestionHandler handlerInstance = qT.createHandler();
    handlerInstance.setArguments(b);
    
    return handlerInstance;
  }
  
  
  /**
   * Parents are the types whose answers other placement selects filter on; a null type string
   * throws.
   */
  public static boolean isLinkedQuestionTypeParent(String questionType){
  
    return questionType.equals(reason_select.name()) || questionType.equals(location_select.name()) || questionType.equals(option_select.name());
  }
  
  /**
   * Children filter their options by a parent's answer; option_select is both a child of
   * location_select and a parent of quantity_select.
   */
  public static boolean isLinkedQuestionTypeChild(String questionType){
    
    return questionType.equals(reason_detail_select.name()) || questionType.equals(option_select.name()) || questionType.equals(quantity_select.name());
  }
  
}
