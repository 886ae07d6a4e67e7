package evtevex.laboratorio.util.parsers.cerba;

import evtevex.laboratorio.util.parsers.db2.ConfiguradorDB;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Configurador dos exames do Lab. Cerba. Os exames do Cerba são gravados no mesmo formato do DB
 * v2 (tabela examesdb), então a tela é a do DB, com título próprio e o painel de região de coleta
 * visível. getDescricaoExameSelecionado e getCodigoIdentExameLabExterno são os do DB.
 */
public class ConfiguradorCerba extends ConfiguradorDB {

    private static final String TITULO = "Configuração para exames do Laboratório Cerba";

    public ConfiguradorCerba(Frame pai, String codigoLabExterno) {
        super(pai, TITULO, codigoLabExterno);
    }

    public ConfiguradorCerba(Dialog pai, String codigoLabExterno) {
        super(pai, TITULO, codigoLabExterno);
    }

    /**
     * Devolve null quando pai não é Frame nem Dialog.
     */
    public static ConfiguradorCerba novaInstancia(final Object pai, String codigoLabExterno) {
        if (pai instanceof Frame) {
            return new ConfiguradorCerba((Frame) pai, codigoLabExterno);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorCerba((Dialog) pai, codigoLabExterno);
        }
        return null;
    }
}
