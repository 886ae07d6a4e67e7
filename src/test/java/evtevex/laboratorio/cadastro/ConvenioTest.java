package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A fatura eletrônica do convênio (con_faturaeletronica, que as exportações Resuline, S_Line e Save leem) volta da
 * tela como foi carregada, com o protocolo escolhido; sem protocolo não vai configuração.
 */
class ConvenioTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void faturaEletronicaVoltaComOProtocolo() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        String xml = "<faturamentoEletronico><protocolo>Resuline</protocolo><pathfileresultado>/tmp/</pathfileresultado></faturamentoEletronico>";
        ConvenioBean carregado = new ConvenioBean();
        carregado.setCodigo(1);
        carregado.setFaturaEletronica(xml);
        Convenio tela = new Convenio();
        tela.preencherCampos(carregado);
        assertEquals(xml, ((ConvenioBean) tela.getBeanPreenchido()).getFaturaEletronica());

        tela.preencherCampos(new ConvenioBean());
        assertEquals(null, ((ConvenioBean) tela.getBeanPreenchido()).getFaturaEletronica());
    }
}
