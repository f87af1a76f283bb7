/*
 * Joins the component, BioOpera, event and security interfaces into the one API type that APIImpl
 * implements and APIServer hands out.
 */
package ch.ethz.bioopera.api;

public interface IAPI extends IAPIComponent, IAPIBioOpera, IAPIEvents, IAPISecurity {
}
