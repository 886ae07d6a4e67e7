/*
 * Seeds a convenio with an address, the material-shortage billing flag and a municipal
 * registration. It also seeds a service room, a request with one exam, and an appointment that
 * points at both the room and the request. It then prints with the layout already stored in the
 * database. The first-page labels must show the address and the registration, and the label just
 * before the address must read the flag.
 */
package evtevex.laboratorio.relatorios.gerencial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.gerencial.recepcao.RelatorioAgendamentoAcumuladoPorConvenio;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Agendamento acumulado por convênio: o endereço, o faturar falta de material e a inscrição municipal do convênio
 * saem na prévia do modelo gravado.
 */
class RelatorioAgendamentoAcumuladoPorConvenioTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void dadosDoConvenioNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        // con_fatfmaterial is true, which the layout prints as the text checked at the end. The
        // appointment uses the request's date and names room 9891 and request 9891, both set up in
        // the same batch.
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia, con_endereco, con_fatfmaterial, con_inscmunic)"
                + " values (1, 9891, 'IPE', 'RUA DAS FLORES', true, '123456')",
            "insert into salaatendimento (fil_codigo, sal_codigo, sal_descricao) values (1, 9891, 'SALA TESTE')",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, req_data, req_excluida) values (1, 9891, 9891, '2025-05-05', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, exr_excluido) values (1, 9891, 'GLI98', false)",
            "insert into agendamento (fil_codigo, agd_codigo, agd_datahoraagenda, agd_situacao, sal_codigo, req_codigo) values (1, 9891, '2025-05-05 08:00', 'A', 9891, 9891)");
        RelatorioAgendamentoAcumuladoPorConvenio tela = new RelatorioAgendamentoAcumuladoPorConvenio();
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a consulta do relatório falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            // Every item is cast to Rotulo without a check, so any other item type that the stored
            // layout puts on page 0 throws ClassCastException.
            textos.add(((Rotulo) item).getTexto());
        }
        // Presence is asserted first, so indexOf returns a real position for the check below. If
        // the address were the first label, index -1 would throw IndexOutOfBoundsException.
        assertTrue(textos.contains("RUA DAS FLORES") && textos.contains("123456"), textos.toString());
        // no modelo, faturarFaltaMaterialConvenio vem logo antes do endereço
        assertEquals("true", textos.get(textos.indexOf("RUA DAS FLORES") - 1), textos.toString());
    }
}
