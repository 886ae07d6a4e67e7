/*
 * Serializable holder of eight independent boolean flags, each read and written through a plain
 * getter and setter with no checks or side effects. As the accessor names show, the flags cover
 * four sending channels crossed with two events, ExamePronto and Recoleta.
 */
package evtevex.laboratorio.cadastro;

import java.io.Serializable;

/**
 * All fields are non-transient primitives, so every flag is written out when an instance is
 * serialized.
 */
public class MedicoEnvioAutomaticoDTO implements Serializable {
    /**
     * Every flag starts false, so a new instance has every bloquear flag off until a setter passes
     * true.
     */
    private boolean bloquearSMSExamePronto = false;
    private boolean bloquearSMSRecoleta = false;
    private boolean bloquearEmailExamePronto = false;
    private boolean bloquearEmailRecoleta = false;
    private boolean bloquearPushExamePronto = false;
    private boolean bloquearPushRecoleta = false;
    private boolean bloquearWhatsAppExamePronto = false;
    private boolean bloquearWhatsAppRecoleta = false;


    /**
     * Each is/set pair maps to exactly one field and never reads or changes another flag.
     */
    public boolean isBloquearSMSExamePronto() {
        return bloquearSMSExamePronto;
    }

    public void setBloquearSMSExamePronto(boolean bloquearSMSExamePronto) {
        this.bloquearSMSExamePronto = bloquearSMSExamePronto;
    }

    public boolean isBloquearSMSRecoleta() {
        return bloquearSMSRecoleta;
    }

    public void setBloquearSMSRecoleta(boolean bloquearSMSRecoleta) {
        this.bloquearSMSRecoleta = bloquearSMSRecoleta;
    }

    public boolean isBloquearEmailExamePronto() {
        return bloquearEmailExamePronto;
    }

    public void setBloquearEmailExamePronto(boolean bloquearEmailExamePronto) {
        this.bloquearEmailExamePronto = bloquearEmailExamePronto;
    }

    public boolean isBloquearEmailRecoleta() {
        return bloquearEmailRecoleta;
    }

    public void setBloquearEmailRecoleta(boolean bloquearEmailRecoleta) {
        this.bloquearEmailRecoleta = bloquearEmailRecoleta;
    }

    public boolean isBloquearPushExamePronto() {
        return bloquearPushExamePronto;
    }

    public void setBloquearPushExamePronto(boolean bloquearPushExamePronto) {
        this.bloquearPushExamePronto = bloquearPushExamePronto;
    }

    public boolean isBloquearPushRecoleta() {
        return bloquearPushRecoleta;
    }

    public void setBloquearPushRecoleta(boolean bloquearPushRecoleta) {
        this.bloquearPushRecoleta = bloquearPushRecoleta;
    }

    public boolean isBloquearWhatsAppExamePronto() {
        return bloquearWhatsAppExamePronto;
    }

    public void setBloquearWhatsAppExamePronto(boolean bloquearWhatsAppExamePronto) {
        this.bloquearWhatsAppExamePronto = bloquearWhatsAppExamePronto;
    }

    public boolean isBloquearWhatsAppRecoleta() {
        return bloquearWhatsAppRecoleta;
    }

    public void setBloquearWhatsAppRecoleta(boolean bloquearWhatsAppRecoleta) {
        this.bloquearWhatsAppRecoleta = bloquearWhatsAppRecoleta;
    }
}
