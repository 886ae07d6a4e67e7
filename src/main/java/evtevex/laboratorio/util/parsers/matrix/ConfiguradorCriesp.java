/*
 * A Dialog-parented configurator that behaves exactly as ConfiguradorMatrix and passes its
 * arguments straight through.
 */
package evtevex.laboratorio.util.parsers.matrix;

import java.awt.Dialog;

public class ConfiguradorCriesp extends ConfiguradorMatrix {

    public ConfiguradorCriesp(Dialog pai, String codigoLabExterno, String titulo) {
        super(pai, codigoLabExterno, titulo);
    }
}
