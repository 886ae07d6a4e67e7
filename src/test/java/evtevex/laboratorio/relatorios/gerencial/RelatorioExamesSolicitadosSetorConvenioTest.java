/*
 * Seeds, once for both tests, an insurer, a sector, an exam linked to that sector by default, and
 * two requisitions of that insurer that each hold the exam. It also stores a report layout under
 * MODULO. The first test runs the report service directly, lays out its rows with that layout,
 * exports CSV to a temporary folder and expects one line with a count of 2. The second test gives
 * each requisition a different doctor, prints through a screen whose doctor filter selects one of
 * them, and expects the service's count to drop to 1.
 */
package evtevex.laboratorio.relatorios.gerencial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.gerencial.recepcao.relatorioexamessolicitadossetorconvenio.RelatorioExamesSolicitadosSetorConvenio;
import evtevex.laboratorio.relatorios.gerencial.recepcao.relatorioexamessolicitadossetorconvenio.RelatorioExamesSolicitadosSetorConvenioService;
import evtevex.relatorio.exportacao.ExportaCSV;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ModeloGridTable;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Relatórios gerenciais: os exames solicitados por setor e convênio, contados pela consulta do relatório, saem no
 * gerador de relatórios pelo modelo do seu código e são exportados em CSV.
 */
class RelatorioExamesSolicitadosSetorConvenioTest {

    /**
     * Used both as the rel_codigo of the inserted layout and as the code passed to
     * getLayoutRelatorio, so the two must stay equal.
     */
    private static final long MODULO = 9803L;

    /**
     * Static and run once before all tests of the class, so the rows are shared; nothing between
     * the tests undoes the doctor updates made by the second test.
     */
    @BeforeAll
    static void dados() throws SQLException {
        Variaveis.filialPadrao = "1";
        // The layout is a 10 by 10 page with zero margins and one band of type 2 named Detalhe,
        // holding four database fields at x 0, 70, 160 and 220.
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia) values (1, 9811, 'IPE')",
            "insert into setores (fil_codigo, set_codigo, set_descricao) values (1, 9811, 'BIOQUIMICA')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI98', 'GLICOSE')",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default) values (1, 'GLI98', 9811, true)",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, req_data, req_excluida) values"
                + " (1, 9811, 9811, '2026-03-10', false), (1, 9812, 9811, '2026-03-10', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, exr_excluido) values (1, 9811, 'GLI98', false), (1, 9812, 'GLI98', false)",
            "insert into relatoriosistema (rel_codigo, rel_xml) values (" + MODULO + ", '<relatorio><alturaPagina>10</alturaPagina>"
                + "<larguraPagina>10</larguraPagina><margens><esquerda>0</esquerda><direita>0</direita><superior>0</superior>"
                + "<inferior>0</inferior></margens><bandas><banda><tipoBanda>2</tipoBanda><nome>Detalhe</nome><altura>20</altura><itens>"
                + campo("fantasiaConvenio", 0) + campo("descricaoSetor", 70) + campo("codigoExame", 160) + campo("quantidadeExames", 220)
                + "</itens></banda></bandas></relatorio>')");
    }

    /**
     * Runs once after both tests, matching the single seeding in dados.
     */
    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void examesContadosPorSetorEConvenio(@TempDir Path pasta) throws Exception {
        RelatorioExamesSolicitadosSetorConvenioService service = new RelatorioExamesSolicitadosSetorConvenioService();
        // Only insurer 9811 is selected, and both requisitions belong to it, so the GLI98 row
        // counts 2.
        service.setFiltroConvenio(new String[] {"9811"});
        service.setOrdem("Código");
        Relatorio relatorio = new Relatorio(service.imprimir(), null, 2, RoundingMode.HALF_UP);
        // The layout read here is the one inserted under MODULO in dados.
        relatorio.setConfiguracao(service.getLayoutRelatorio(MODULO));
        relatorio.gerarRelatorio();
        Path csv = pasta.resolve("exames.csv");
        assertTrue(new ExportaCSV().gerouArquivo(relatorio, csv.toString(), true));
        // One line with the four fields in layout order: insurer name, sector description, exam
        // code, and the count 2 from requisitions 9811 and 9812.
        assertEquals(List.of("IPE;BIOQUIMICA;GLI98;2"), Files.readAllLines(csv));
    }

    @Test
    void filtroDeMedicoPeloConselhoNumeroEUf() throws Exception {
        // Requisition 9811 gets doctor CRM 9811 RS and 9812 gets CRM 9812 RS, so the two exam rows
        // differ only by doctor.
        BancoLocal.executar("insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9811', 'RS', 'MEDICO UM'),"
                + " (1, 'CRM', '9812', 'RS', 'MEDICO DOIS')",
            "update requisicao set med_conselho = 'CRM', med_crm = '9811', med_uf = 'RS' where fil_codigo = 1 and req_codigo = 9811",
            "update requisicao set med_conselho = 'CRM', med_crm = '9812', med_uf = 'RS' where fil_codigo = 1 and req_codigo = 9812");
        // An anonymous subclass whose instance initializer calls the inherited filter setters
        // directly, without reflection, before imprimirPressionado runs.
        RelatorioExamesSolicitadosSetorConvenio tela = new RelatorioExamesSolicitadosSetorConvenio() {
            {
                setSelecionadosFiltro(FILTRO_CONVENIO, 0, new String[] {"9811"});
                // The doctor row is given as council, number, state and name; only MEDICO UM is
                // selected.
                setSelecionadosFiltroAvancado(FILTRO_MEDICO, new Object[] {new Object[] {"CRM", "9811", "RS", "MEDICO UM"}});
                // Equals the req_data of both requisitions, 2026-03-10.
                setFiltroData(FILTRO_DATA_INICIAL, "10/03/2026");
            }
        };
        tela.imprimirPressionado();
        // The screen's private service field is read and imprimir is run on that same object, so
        // the count uses the filters that object holds after imprimirPressionado.
        Field campo = RelatorioExamesSolicitadosSetorConvenio.class.getDeclaredField("service");
        campo.setAccessible(true);
        ModeloGridTable modelo = ((RelatorioExamesSolicitadosSetorConvenioService) campo.get(tela)).imprimir();
        // String.valueOf lets the count be compared as text whatever numeric type the model holds;
        // 1 means only requisition 9811 was counted.
        assertEquals("1", String.valueOf(modelo.getValueAt(0, modelo.findColumn("quantidadeExames"))));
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
