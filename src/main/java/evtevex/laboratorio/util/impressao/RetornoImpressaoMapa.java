package evtevex.laboratorio.util.impressao;

/**
 * Retorno da impressão de mapas: se algo foi impresso e, na coleta web, o PDF gerado.
 */
public class RetornoImpressaoMapa {

    private boolean imprimiu;

    private byte[] byteArray;

    public boolean isImprimiu() {
        return imprimiu;
    }

    public void setImprimiu(boolean imprimiu) {
        this.imprimiu = imprimiu;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }
}
