package evtevex.laboratorio.util.parsers;

public interface CamposImportacao {

    /**
     * Versão do parser.
     * @return a versão em uso do parser
     */
    String getVersao();

    /**
     * Código do exame do laboratório externo.
     */
    String getCodigoExameLabExterno();

    Object getCamposImportacao();

    Object getCodigoExame();

    /**
     * Boxed Integer, so implementations may return null.
     */
    Integer getMaterialPaiDesm();

}
