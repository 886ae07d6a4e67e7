package evtevex.laboratorio.interfaceamento.interfaces.labmax100;

/**
 * Utilizada como estrutura de dados para guardar os dados do resultado
 */
public class Resultado {

    /**
     * Fields are filled by InterfaceListener. valor is later rewritten with its rounded form.
     */
    String id;
    String alternativo;
    String valor;

}
