/*
 * Builds a saved glucose requisition whose exam row has no situation, with its sector, method,
 * container, material, layout and insurer rows, and commits it. It then drives three steps in
 * order: collection-label printing, reading a tube code, and work-map printing. The label step
 * writes the examerequisicaorecipiente row asserted right after it, and the map step stamps
 * exr_datamapa on the exam row. Because the setup is committed, apaga removes every row with
 * explicit deletes after the test. It also puts back the shared default branch.
 */
package evtevex.laboratorio.triagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.ImprimirMapa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Triagem de uma requisição recém-salva (glicose, situação ainda vazia): etiqueta de coleta, o código do tubo lido
 * na triagem e o mapa de trabalho do setor. A impressão arquiva a transação ela mesma: tudo é apagado no fim.
 */
class TriagemTest {

    /**
     * Captured at construction, before the test switches the default branch to "1", so apaga can
     * put it back for later tests.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        // Drops whatever a failed test left pending on the shared connection, so the deletes below
        // are not committed together with it.
        Conexao.anulaSQL();
        try {
            // Rows that point at others, such as examerequisicaorecipiente and examerequisicao,
            // are deleted before requisicao, exames and the catalogue tables they name.
            BancoLocal.executar("delete from examerequisicaorecipiente where fil_codigo = 1 and req_codigo = 9201",
                "delete from examerequisicao where fil_codigo = 1 and req_codigo = 9201",
                "delete from requisicao where fil_codigo = 1 and req_codigo = 9201",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9201",
                "delete from convenios where fil_codigo = 1 and con_codigo = 9201",
                "delete from destino where fil_codigo = 1 and des_codigo = 'T92'",
                "delete from layout where fil_codigo = 1 and lay_codigo = 92",
                "delete from examelayoutmetodo where fil_codigo = 1 and exa_codigo = 'T92'",
                "delete from examelayout where fil_codigo = 1 and exa_codigo = 'T92'",
                "delete from examesetor where fil_codigo = 1 and exa_codigo = 'T92'",
                "delete from recipcoleta where fil_codigo = 1 and exa_codigo = 'T92'",
                "delete from examematcoleta where fil_codigo = 1 and exa_codigo = 'T92'",
                "delete from exames where fil_codigo = 1 and exa_codigo = 'T92'",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 92",
                "delete from recipientes where fil_codigo = 1 and rec_codigo = 92",
                "delete from setores where fil_codigo = 1 and set_codigo = 92",
                "delete from metodologia where fil_codigo = 1 and met_codigo = 92");
            // The deletes must be committed, since the setup they remove was committed too; the
            // finally drops them again if one statement fails midway.
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void tuboDaEtiquetaDeColetaEntraNaTriagemEOMapaSaiComOExameSemSituacao() throws Exception {
        // Map header layout: one page of 595 by 842 with a 40-high header holding a single Dados
        // component bound to nomePaciente.
        String mapa = "<exame><versao>3.0</versao><pagina><propriedades><dimensoes><largura>595</largura><altura>842</altura></dimensoes>"
            + "<alturaCabecalho>40</alturaCabecalho></propriedades><itens><cabecalho>" + componente("Dados", "<campoDoBanco>nomePaciente</campoDoBanco>")
            + "</cabecalho></itens></pagina></exame>";
        // Per-exam map configuration, stored in examelayoutmetodo.elm_mapa, with a fixed Rotulo
        // text.
        String exame = "<exame><versao>3.0</versao><tipo>configuracao</tipo><pagina><itens><corpo>" + componente("Rotulo", "<texto>GLICOSE</texto>")
            + "</corpo></itens></pagina></exame>";
        // The insurer links the requisition to layout 92, whose lay_etqcol template and
        // lay_cabecmapa header are built above. The exam reaches that layout through examelayout
        // and examelayoutmetodo with material 92 and method 92.
        BancoLocal.executar("insert into setores (fil_codigo, set_codigo, set_descricao) values (1, 92, 'BIOQUIMICA')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 92, 'ENZIMATICO')",
            "insert into recipientes (fil_codigo, rec_codigo, rec_descricao, rec_tipo) values (1, 92, 'TUBO SECO', 'C')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 92, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'T92', 'GLICOSE')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, met_codigo, emc_default, emc_imprimirmapa) values (1, 'T92', 92, 92, true, true)",
            "insert into recipcoleta (fil_codigo, exa_codigo, mco_codigo, rec_codigo, rco_qtde) values (1, 'T92', 92, 92, 1)",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default, ese_printmapa, ese_printetqcoleta) values (1, 'T92', 92, true, true, true)",
            "insert into examelayout (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, ela_padrao) "
                + "values (1, 'T92', 92, 92, 0, 0, 'A', 'A', true)",
            "insert into examelayoutmetodo (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, met_codigo, elm_mapa) "
                + "values (1, 'T92', 92, 92, 0, 0, 'A', 'A', 92, '" + exame + "')",
            "insert into layout (fil_codigo, lay_codigo, lay_descricao, lay_etqcol, lay_tipoetqcol, lay_cabecmapa, lay_tipomapa) "
                + "values (1, 92, 'TRIAGEM', '[codigoTubo] [nomePaciente] [codigosExames]', 'T', '" + mapa + "', 'C')",
            "insert into destino (fil_codigo, des_codigo, des_descricao) values (1, 'T92', 'PACIENTE')",
            "insert into convenios (fil_codigo, con_codigo, con_razao, des_codigo, lay_codigo) values (1, 9201, 'PARTICULAR', 'T92', 92)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9201, 'ANA TRIAGEM', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, des_codigo, req_data, req_hora, req_idade, req_anomes) "
                + "values (1, 9201, 9201, 9201, 'T92', current_date, '08:00', 40, 'A')",
            // Como a requisição grava o exame: sem situação
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9201, 'T92', 92, false)");
        // Committed before printing, because the printing routines commit on their own; this is
        // why cleanup deletes rows instead of undoing them.
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        // Loads the parameters of branch "1", which supply the tube digit counts summed below.
        assertTrue(ParametrosGerais.carregaParametros());

        ImprimirEtiquetasColetaTriagem.imprimir("1", "9201", new String[] { "T92" }, new int[] { 92 }, true, "tentativa", 1, false);
        Conexao.arquivaSQL();
        // One tube row for exam T92, container 92 from recipcoleta, with the 'C' that was also
        // given as the container's rec_tipo.
        assertEquals(List.of("T92 92 92 C"), linhas("select exa_codigo, rec_codigo, rec_kodigo, ere_tipo from examerequisicaorecipiente where fil_codigo = 1 and req_codigo = 9201"));

        // Filial 2, requisição 8 e tubo 2 dígitos: o tubo 92 lido na triagem; um tubo que a requisição não tem é recusado
        assertEquals(12, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());
        // With 2 + 8 + 2 digits, "010000920192" splits into "01", "00009201" and "92"; the
        // requisition comes back as "9201", without the leading zeros.
        DescritorCodigoEtiqueta lido = DescritorCodigoEtiqueta.getDescritor("010000920192");
        assertEquals("9201", lido.getRequisicao());
        assertEquals("92", lido.getTubo());
        // Same branch and requisition but tube 91, which no examerequisicaorecipiente row holds,
        // so no descriptor is returned.
        assertNull(DescritorCodigoEtiqueta.getDescritor("010000920191"));

        // Impressora de mapas da estação: a padrão
        ParametrosLocais.setParametro("impressoraMapa", "Impressora local");
        assertTrue(ImprimirMapa.imprimir("1", "9201", true, false));
        // PostgreSQL renders the boolean as "t": the map print stamped the exam even though its
        // situation was never set.
        assertEquals(List.of("t"), linhas("select exr_datamapa is not null from examerequisicao where fil_codigo = 1 and req_codigo = 9201"));
    }

    /**
     * Wraps a configurator component of the given class name in the fixed 14-by-200 size and
     * Dialog 10 font, then appends the type-specific attributes.
     */
    private static String componente(String tipo, String atributos) {
        return "<componente><tipo>evtevex.laboratorio.configurador.componente." + tipo + "</tipo><atributos><altura>14</altura><largura>200</largura>"
            + "<imprimir>true</imprimir><fonte><nome>Dialog</nome><estilo>0</estilo><tamanho>10</tamanho></fonte>" + atributos + "</atributos></componente>";
    }

    /**
     * Runs a query and turns each row into its columns joined by single spaces. A SQL null appears
     * as the text "null", because StringBuilder.append(String) writes that for null. The statement
     * is closed even if the query fails.
     */
    private static List<String> linhas(String sql) throws SQLException {
        List<String> linhas = new ArrayList<String>();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                StringBuilder linha = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    linha.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                linhas.add(linha.toString());
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        return linhas;
    }
}
