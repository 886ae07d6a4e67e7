/*
 * Loads integration log 9623 of filial 1 into PanelInformacoes and checks that the selected record
 * comes back with exportado as Boolean.TRUE and situacaoLog as "I".
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Informações de um log da integração com o hospital: a consulta devolve exportado como 'Sim' ou 'Não'.
 */
class PanelInformacoesTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void logIntegradoCarregaComoExportado() throws Exception {
        // The export row and its log share filial 1 and eih_codigo 9623; the log situation is 'I'.
        BancoLocal.executar("insert into exportaintegracaohospital (fil_codigo, eih_codigo, req_codigo, exa_codigo, mco_codigo, eih_tipooperacao) values (1, 9623, 9623, 'H96', 96, 'I')",
            "insert into logexportaintegracaohospital (lei_situacao, fil_codigo, eih_codigo, lei_codigo, lei_datahora) values ('I', 1, 9623, 9623, now())");
        // The panel is built with a null argument, so no parent component is involved.
        PanelInformacoes painel = new PanelInformacoes(null);

        painel.preencherInformacoes("1", "9623");

        // registroSelecionado is read directly as a field, after preencherInformacoes has filled
        // it.
        assertEquals(Boolean.TRUE, painel.registroSelecionado.getValor("exportado"));
        assertEquals("I", painel.registroSelecionado.getValor("situacaoLog"));
    }
}
