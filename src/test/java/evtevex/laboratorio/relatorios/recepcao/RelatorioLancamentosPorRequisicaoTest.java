/*
 * Seeds two patients, each with one requisition paid by its own cash entry of 30 and 50, and
 * stores a two-field layout under the report's access module. With the per-requisition break
 * turned on, the first printed page must list each patient code followed by that patient's total
 * alone. The test changes the global station and login, so it saves them when the test instance is
 * built and puts them back afterwards.
 */
package evtevex.laboratorio.relatorios.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Lançamentos por requisição com a quebra por requisição: o total do paciente recomeça a cada paciente.
 */
class RelatorioLancamentosPorRequisicaoTest {

    /**
     * Captured when JUnit creates the test instance, before the test body overwrites the global,
     * and written back in desfaz.
     */
    private final String estacao = Variaveis.codigoEstacao;
    private final String login = Variaveis.login;

    @AfterEach
    void desfaz() throws Exception {
        // The globals are restored before desfazer runs, so station 95 and login LCX95 are already
        // undone even if desfazer throws.
        Variaveis.codigoEstacao = estacao;
        Variaveis.login = login;
        BancoLocal.desfazer();
    }

    @Test
    void totalDoPacienteRecomecaACadaPaciente() throws Exception {
        Variaveis.filialPadrao = "1";
        // Station 95 and login LCX95 match the est_codigo and usr_codigo of the cash entries
        // below.
        Variaveis.codigoEstacao = "95";
        Variaveis.login = "LCX95";
        // Requisitions 9501 and 9502 carry req_total 30 and 50, and requisicaolanctocaixa links
        // each one to the cash entry of the same value.
        BancoLocal.executar("insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('LCX95', 'CAIXA', 1)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao) values (1, 9501, 'PARTICULAR', 'PARTICULAR')",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9501', 'RS', 'DR CAIXA')",
            "insert into destino (fil_codigo, des_codigo, des_descricao) values (1, '95', 'BALCAO')",
            "insert into coletas (fil_codigo, col_codigo, col_descricao) values (1, '95', 'SEDE')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9501, 'ANA CAIXA', 'F'), (1, 9502, 'BETO CAIXA', 'M')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, med_conselho, med_crm, med_uf, usr_codigo, des_codigo, col_codigo,"
                + " req_data, req_excluida, req_total) values (1, 9501, 9501, 9501, 'CRM', '9501', 'RS', 'LCX95', '95', '95', current_date, false, 30),"
                + " (1, 9502, 9502, 9501, 'CRM', '9501', 'RS', 'LCX95', '95', '95', current_date, false, 50)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, usr_codigo, lcx_tipo, lcx_valor, lcx_datahora, lcx_situacao)"
                + " values (1, 9501, 95, 'LCX95', 'C', 30, now(), 'A'), (1, 9502, 95, 'LCX95', 'C', 50, now(), 'A')",
            "insert into requisicaolanctocaixa (fil_codigo, req_codigo, lcx_codigo, est_codigo) values (1, 9501, 9501, 95), (1, 9502, 9502, 95)",
            "delete from relatoriosistema where rel_codigo = " + RelatorioLancamentosPorRequisicao.getModuloAcesso(),
            "insert into relatoriosistema (rel_codigo, rel_xml) values (" + RelatorioLancamentosPorRequisicao.getModuloAcesso()
                + ", '<relatorio><alturaPagina>10</alturaPagina><larguraPagina>10</larguraPagina><margens><esquerda>0</esquerda>"
                + "<direita>0</direita><superior>0</superior><inferior>0</inferior></margens><bandas><banda><tipoBanda>2</tipoBanda>"
                + "<nome>Detalhe</nome><altura>20</altura><itens>" + campo("codigoPaciente", 0) + campo("totalPaciente", 90)
                + "</itens></banda></bandas></relatorio>')");
        // The preview uses the layout just stored under getModuloAcesso, with codigoPaciente at x
        // 0 and totalPaciente at x 90; the delete before the insert leaves only this layout under
        // that code.
        RelatorioLancamentosPorRequisicao tela = new RelatorioLancamentosPorRequisicao();
        Method check = FrmRelPadrao.class.getDeclaredMethod("setFiltroCheck", String.class, boolean.class);
        check.setAccessible(true);
        // Turns on the per-requisition break, the case in which the patient total must restart.
        check.invoke(tela, "filtroQuebraPorRequisicao", true);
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
            textos.add(((Rotulo) item).getTexto());
        }
        // Worked totals: patient 9501 shows 30.00, and 9502 shows 50.00 rather than a running
        // 80.00, so the total restarted between patients.
        assertEquals(List.of("9501", "30.00", "9502", "50.00"), textos);
    }

    /**
     * Builds one CampoBanco item, 85 wide and 16 tall, at the given x; nome is used both as the
     * item name and as the bound column.
     */
    private static String campo(String nome, int x) {
        return "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>" + nome + "</nome><retangulo><x>" + x
            + "</x><y>0</y><largura>85</largura><altura>16</altura></retangulo><fonte><nome>Dialog</nome><estilo>0</estilo>"
            + "<tamanho>10</tamanho></fonte><corDaFonte>-16777216</corDaFonte><nomeCampo>" + nome + "</nomeCampo></itemBanda>";
    }
}
