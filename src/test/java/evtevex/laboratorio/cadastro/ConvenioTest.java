package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.vo.estoque.CelulaEstoqueVO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A fatura eletrônica do convênio (con_faturaeletronica, que as exportações Resuline, S_Line e Save leem) volta da
 * tela como foi carregada, com o protocolo escolhido; sem protocolo não vai configuração. Um convênio novo grava o
 * cálculo do CH, o titular/dependente, o cálculo da fatura e o valor do CH que o preço dos exames e a fatura leem;
 * a célula de estoque do convênio (a do envio de material ao laboratório apoiado) volta da tela.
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

    @Test
    void convenioNovoGravaOsCalculosQueOPrecoEAFaturaLeem() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        Convenio tela = new Convenio();
        tela.limparCampos();
        ConvenioBean novo = (ConvenioBean) tela.getBeanPreenchido();
        assertEquals("M T T 0.0", novo.getTipoCalculoCh() + " " + novo.getTitularDependente() + " " + novo.getTipoCalculoFatura() + " " + novo.getValorCh());
    }

    @Test
    void celulaDeEstoqueVoltaDaTela() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        ConvenioBean carregado = new ConvenioBean();
        carregado.setCodigo(1);
        CelulaEstoqueVO celula = new CelulaEstoqueVO();
        celula.setCodigo(98);
        carregado.setCelulaEstoque(celula);
        Convenio tela = new Convenio();
        tela.preencherCampos(carregado);
        CelulaEstoqueVO gravada = ((ConvenioBean) tela.getBeanPreenchido()).getCelulaEstoque();
        assertEquals(Integer.valueOf(98), gravada == null ? null : gravada.getCodigo());
    }
}
