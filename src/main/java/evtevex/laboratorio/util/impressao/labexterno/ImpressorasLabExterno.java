/*
 * Mutable holder of printer names: one field for each external lab integration, two label printers
 * (collection and triage) and a report printer. Each field has a plain getter and setter with no
 * checks, and a field stays null until its setter is called.
 */
package evtevex.laboratorio.util.impressao.labexterno;

/**
 * Callers fill one instance through its setters and then read the printer for the integration or
 * label they need.
 */
public class ImpressorasLabExterno {

    /**
     * Printer names for the lab integrations run from here; the lab-specific fields are all used
     * the same way.
     */
    private String impressoraAlvaro;
    private String impressoraDiagnosticosBrasil;
    private String impressoraIndLab;
    private String impressoraEvtevexWS;
    private String impressoraMercolab;
    private String impressoraPardini;
    private String impressoraRedeWS;
    private String impressoraSaoMarcos;
    private String impressoraShift;
    private String impressoraSoftLab;
    private String impressoraMaricondi;
    /**
     * Label printers for collection and for triage, kept apart from the per-lab printers.
     */
    private String impressoraEtqColeta;
    private String impressoraEtqTriagem;
    /**
     * Printer used for reports rather than for labels.
     */
    private String impressoraRelatorio;

    /**
     * Returns whatever was last set, or null if the setter was never called.
     */
    public String getImpressoraRelatorio() {
        return impressoraRelatorio;
    }

    /**
     * Stores the name exactly as given, including null or an empty string; nothing here checks
     * that such a printer exists.
     */
    public void setImpressoraRelatorio(String impressoraRelatorio) {
        this.impressoraRelatorio = impressoraRelatorio;
    }

    public String getImpressoraMaricondi() {
        return impressoraMaricondi;
    }

    public void setImpressoraMaricondi(String impressoraMaricondi) {
        this.impressoraMaricondi = impressoraMaricondi;
    }

    public String getImpressoraEtqColeta() {
        return impressoraEtqColeta;
    }

    public void setImpressoraEtqColeta(String impressoraEtqColeta) {
        this.impressoraEtqColeta = impressoraEtqColeta;
    }

    public String getImpressoraEtqTriagem() {
        return impressoraEtqTriagem;
    }

    public void setImpressoraEtqTriagem(String impressoraEtqTriagem) {
        this.impressoraEtqTriagem = impressoraEtqTriagem;
    }

    public String getImpressoraAlvaro() {
        return impressoraAlvaro;
    }

    public void setImpressoraAlvaro(String impressoraAlvaro) {
        this.impressoraAlvaro = impressoraAlvaro;
    }

    public String getImpressoraDiagnosticosBrasil() {
        return impressoraDiagnosticosBrasil;
    }

    public void setImpressoraDiagnosticosBrasil(String impressoraDiagnosticosBrasil) {
        this.impressoraDiagnosticosBrasil = impressoraDiagnosticosBrasil;
    }

    public String getImpressoraIndLab() {
        return impressoraIndLab;
    }

    public void setImpressoraIndLab(String impressoraIndLab) {
        this.impressoraIndLab = impressoraIndLab;
    }

    public String getImpressoraEvtevexWS() {
        return impressoraEvtevexWS;
    }

    public void setImpressoraEvtevexWS(String impressoraEvtevexWS) {
        this.impressoraEvtevexWS = impressoraEvtevexWS;
    }

    public String getImpressoraMercolab() {
        return impressoraMercolab;
    }

    public void setImpressoraMercolab(String impressoraMercolab) {
        this.impressoraMercolab = impressoraMercolab;
    }

    public String getImpressoraPardini() {
        return impressoraPardini;
    }

    public void setImpressoraPardini(String impressoraPardini) {
        this.impressoraPardini = impressoraPardini;
    }

    public String getImpressoraRedeWS() {
        return impressoraRedeWS;
    }

    public void setImpressoraRedeWS(String impressoraRedeWS) {
        this.impressoraRedeWS = impressoraRedeWS;
    }

    public String getImpressoraSaoMarcos() {
        return impressoraSaoMarcos;
    }

    public void setImpressoraSaoMarcos(String impressoraSaoMarcos) {
        this.impressoraSaoMarcos = impressoraSaoMarcos;
    }

    public String getImpressoraShift() {
        return impressoraShift;
    }

    public void setImpressoraShift(String impressoraShift) {
        this.impressoraShift = impressoraShift;
    }

    public String getImpressoraSoftLab() {
        // Returns the printer for the integration built by the protocol in LoteSoftLabDao's
        // package, or null when it was never set.
        return impressoraSoftLab;
    }

    public void setImpressoraSoftLab(String impressoraSoftLab) {
        // Like the other setters, this replaces any earlier value without validation.
        this.impressoraSoftLab = impressoraSoftLab;
    }
}
