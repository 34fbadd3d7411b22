package org.brametro.dice.domain.alarm;

import java.util.Date;

import org.brametro.dice.domain.Facility;

/**
 * Brief information about the experiment configuration set
 *
 */
public class AlarmEvalIdInfo extends AlarmEvalId {
   public static final long serialVersionUID = 4920538032656433989L;

   private AlarmEvalId mainEvalId;

   /** whether the evaluation is acceptable */
   private boolean acceptable;

   /** number of cases */
   private int nbCases;

   /** date approved */
   private Date dateApproved;

   /** date revised */
   private Date dateRevised;

   private Facility facility;

   private String title;

   public AlarmEvalIdInfo(AlarmEvalId evalId){
      // Only the four id parts are copied. mainEvalId, facility, title and the dates stay null,
      // acceptable stays false and nbCases stays 0 until their setters run.
      super(evalId.getSource(), evalId.getShieldMaterial(), evalId.getExperimentType(), evalId.getNumericId());
   }

   /**
    * Equality is that of the underlying evaluation id
    */
   public boolean equals(Object other) {
      // The descriptive fields play no part, so two infos for the same id with different titles or
      // dates are equal.
      return super.equals(other);
   }
   
   
   public int hashCode() {
      // Delegates just as equals does, so equal objects keep equal hash codes and can serve as map
      // or set keys.
      return super.hashCode();
   }
   

  /** @return the main evaluation id */
   public AlarmEvalId getMainEvalId() {
      return mainEvalId;
   }

   public void setMainEvalId(AlarmEvalId mainEvalId){
      this.mainEvalId = mainEvalId;
   }

   /** @return the acceptable flag */
   public boolean isAcceptable() {
      return acceptable;
   }

   /** @param approved the acceptable flag to set */
   public void setAcceptable(boolean approved) {
      this.acceptable = approved;
   }

   /** @return the nbCases */
   public int getNbCases() {
      return nbCases;
   }

   /** @param nbCases the nbCases to set */
   public void setNbCases(int nbCases) {
      this.nbCases = nbCases;
   }

   /** @return the dateApproved */
   public Date getDateApproved() {
      return dateApproved;
   }

   /** @param approvedDate the dateApproved to set */
   public void setDateApproved(Date approvedDate) {
      this.dateApproved = approvedDate;
   }

   /** @return the dateRevised */
   public Date getDateRevised() {
      return dateRevised;
   }

   /** @param revisedDate the dateRevised to set */
   public void setDateRevised(Date revisedDate) {
      this.dateRevised = revisedDate;
   }

   /** @return the facility */
   public Facility getFacility() {
      return facility;
   }

   /** @param facility the facility to set */
   public void setFacility(Facility facility) {
      this.facility = facility;
   }

   /** @return the title */
   public String getTitle() {
      return title;
   }

   /** @param title the title to set */
   public void setTitle(String title) {
      this.title = title;
   }
}
