/*
 * Stores one collection record: its date and time as text, the user, and an int situation code.
 * toString shows a label for the pending and missing-material states and the date otherwise. The
 * static getSituacao converts a one-letter code into those same ints.
 */
package evtevex.laboratorio.recepcao.util;

/**
 * <p>Description: Esta classe serve para armazenar dados referentes a uma data
 * de coleta.</p>
 */

public class DataColeta {
    /**
     * The three codes are public, non-final, and assigned in the static block as 0, 1 and 2.
     */
    public static int COLETADO;
    public static int A_COLETAR;
    public static int FALTA_MATERIAL;
    private String data;
    private String hora;
    private String usuario;
    private int situacao;

    public DataColeta(String data, String hora, String usuario, int situacao) {
        this.data = data;
        this.hora = hora;
        this.usuario = usuario;
        this.situacao = situacao;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public String getData() {
        return data;
    }

    public String getHora() {
        return hora;
    }

    public String getUsuario() {
        return usuario;
    }

    public int getSituacao() {
        return situacao;
    }

    public String toString() {
        // For example, situacao 1 yields "A coletar", while 0 or any unrecognised value falls
        // through to the raw data string.
        if (situacao == DataColeta.A_COLETAR)
            return "A coletar";
        if (situacao == DataColeta.FALTA_MATERIAL)
            return "Falta material";
        return data;
    }

    public static Integer getSituacao(String situacao) {
        // "F" maps to FALTA_MATERIAL (2), "T" maps to A_COLETAR (1), and any other text maps to
        // COLETADO (0); a null argument throws NullPointerException on the equals call.
        if (situacao.equals("F"))
            return FALTA_MATERIAL;
        if (situacao.equals("T"))
            return A_COLETAR;
        return COLETADO;
    }

    static {
        COLETADO = 0;
        A_COLETAR = 1;
        FALTA_MATERIAL = 2;
    }
}
