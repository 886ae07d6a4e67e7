package evtevex.laboratorio.interfaceamento.interfaces.maglumi2000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Describes the Maglumi 2000 interface; every getInterfaceamento call builds a new Maglumi2000
 * bound to the given frame.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /**
     * Retorna uma classe equipamento
     *
     * @return O objeto criado
     * @param parent Frame pai
     */
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Maglumi2000(parent);
    }

    /**
     * Retorna o nome do Interfaceamento
     *
     * @return Nome do Interfaceamento
     */
    @Override
    public String getNomeInterfaceamento() {
        return "Maglumi 2000";
    }

    /**
     * Retorna o formato do envio da requisicao
     * 
     * @return formato de envio da requisicao
     */
    @Override
    public String getEnvioRequisicao() {
        // Empty string: no request sending format is declared for this equipment.
        return "";
    }

    /**
     * Retorna o formato do retorno da requisicao
     * 
     * @return formato de retorno da requisicao
     */
    @Override
    public String getRetornoRequisicao() {
        // Empty string: no request return format is declared either.
        return "";
    }

    /**
     * Retorna ajuda para configuracoes da serial
     * 
     * @return caminho do arquivo html de ajuda para configuracoes de serial
     */
    @Override
    public String getSerialInfo() {
        // Classpath resource path, so the help page must be packaged at exactly this location.
        return "/evtevex/laboratorio/interfaceamento/ajuda/maglumi2000.html";
    }

    /**
     * Retorna qual é o tipo de comunicação para este equipamento
     */
    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
