package evtevex.laboratorio.interfaceamento.interfaces.denscan;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Classe utilizada para instanciar as configurações e o interfaceamento
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /**
     * Não possui opção pois os dados serão enviados por arquivo
     */
    @Override
    public String getEnvioRequisicao() {
        // Empty because requests go out by file, not by a serial option.
        return "";
    }

    /**
     * Instancia o objeto que faz o interfaceamento
     */
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Creates a new instance on every call.
        return new Denscan(parent);
    }

    /**
     * Nome do interfaceamento
     */
    @Override
    public String getNomeInterfaceamento() {
        return "Labex Denscan";
    }

    /**
     * Não possui opção pois os dados serão recebidos por arquivo
     */
    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    /**
     * String identificadora do equipamento
     */
    @Override
    public String getSerialInfo() {
        // Empty because the equipment is not identified through a serial string.
        return "";
    }

    /**
     * Retorna o valor correspondente ao tipo de comunicação: 1 (um) por
     * arquivo
     */
    @Override
    public int getTipoComunicacao() {
        return 1;
    }
}
