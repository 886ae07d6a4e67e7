/*
 * Criesp variant of the Matrix protocol configurator: its factory opens a
 * ConfiguradorProtocoloMatrix titled "Configurador Criesp" for a Frame or Dialog parent and
 * returns null for any other, while the constructor passes everything straight to the Matrix
 * superclass.
 */
package evtevex.laboratorio.util.parsers.matrix;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * <p>Descrição: Configurador de protocolo para Criesp.</p>
 */
public class ConfiguradorProtocoloCriesp extends ConfiguradorProtocoloMatrix {

    public static ConfiguradorProtocoloMatrix novaInstancia(Object pai, String codigoLabExterno, String filial) {
        if (pai instanceof Frame) {
            return new ConfiguradorProtocoloMatrix((Frame) pai, "Configurador Criesp", codigoLabExterno, filial);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorProtocoloMatrix((Dialog) pai, "Configurador Criesp", codigoLabExterno, filial);
        }
        return null;
    }

    public ConfiguradorProtocoloCriesp(Dialog pai, String titulo, String codigoLabExterno, String filial) {
        super(pai, titulo, codigoLabExterno, filial);
    }
}
