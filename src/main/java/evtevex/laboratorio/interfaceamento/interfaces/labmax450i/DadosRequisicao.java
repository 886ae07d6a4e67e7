/*
 * A plain mutable holder for eleven String values describing one request: its codes, a tube
 * reference, patient name, age and sex, and a date and time. It has one getter and one setter per
 * field. Nothing is validated or converted. Every field starts null, and age, date and time stay
 * as text, so any parsing or formatting is left to whoever reads them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax450i;

public class DadosRequisicao {
    /**
     * No constructor sets these fields, so a caller that needs all the codes together must call
     * each setter, in any order; a field never set reads back as null.
     */
    private String filCodigo;
    private String reqCodigo;
    private String intCodigo;
    private String mcoCodigo;
    private String recCodigo;
    private String recTuboPai;
    private String pacNome;
    private String pacIdade;
    private String pacSexo;
    private String data;
    private String hora;

    public String getFilCodigo() {
        return filCodigo;
    }

    public void setFilCodigo(String filCodigo) {
        this.filCodigo = filCodigo;
    }

    public String getReqCodigo() {
        return reqCodigo;
    }

    public void setReqCodigo(String reqCodigo) {
        this.reqCodigo = reqCodigo;
    }

    public String getIntCodigo() {
        return intCodigo;
    }

    public void setIntCodigo(String intCodigo) {
        this.intCodigo = intCodigo;
    }

    public String getMcoCodigo() {
        return mcoCodigo;
    }

    public void setMcoCodigo(String mcoCodigo) {
        this.mcoCodigo = mcoCodigo;
    }

    public String getRecTuboPai() {
        return recTuboPai;
    }

    public void setRecTuboPai(String recTuboPai) {
        this.recTuboPai = recTuboPai;
    }

    public String getPacNome() {
        return pacNome;
    }

    public void setPacNome(String pacNome) {
        this.pacNome = pacNome;
    }

    public String getPacIdade() {
        return pacIdade;
    }

    public void setPacIdade(String pacIdade) {
        this.pacIdade = pacIdade;
    }

    public String getPacSexo() {
        return pacSexo;
    }

    public void setPacSexo(String pacSexo) {
        this.pacSexo = pacSexo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getRecCodigo() {
        return recCodigo;
    }

    public void setRecCodigo(String recCodigo) {
        this.recCodigo = recCodigo;
    }
}
