/*
 * Tests the Sigh integration across two databases: the local lab database through BancoLocal and
 * Conexao, and the local "hospital" PostgreSQL database through ConexaoIntegracaoHospitalServidor.
 * The first test seeds lab exams SG1 and SG2 mapped to Sigh codes 9711 and 9712, plus plan 97. In
 * the hospital schema it adds an open admission for patient 9701 with two requested exams under
 * prescription P97. A full integrarHospital cycle must then yield one requisition with both exams
 * and set both hospital requests to status 2. The second test seeds a lab requisition directly and
 * checks that insereExamePaciente posts the exam to the hospital account.
 */
package evtevex.integracaohospitais.sistemas.sigh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Integração com o hospital (Sigh), pedidos do hospital (banco hospital desta máquina, scripts/hospital-sigh.sql): o
 * pedido solicitado vira requisição com o paciente da ficha aberta e os exames associados, e o pedido fica em andamento
 * no hospital. O ciclo arquiva nas duas conexões: tudo é apagado no fim.
 */
class IntegracaoHospitalSighPedidoTest {

    /**
     * Passed to the constructor in both tests, carrying the integration name, the lab user and the
     * physician's number, council and state.
     */
    private static final String XML = "<NomeIntegracao>lab</NomeIntegracao><UsuarioEvtevex>ANA</UsuarioEvtevex>"
        + "<NumeroMedico>97000</NumeroMedico><ConselhoMedico>CRM</ConselhoMedico><UFMedico>SP</UFMedico>";

    @AfterEach
    void apaga() throws Exception {
        // Discards unarchived work on the main lab connection before deleting.
        Conexao.anulaSQL();
        // o exame lançado marca o id do Sigh no exame da requisição pela conexão temporária, sem arquivar
        ConexaoTemporaria.anulaSQL();
        // Child tables first: situations and exam rows before requisitions, exam/material links
        // before exams, methodology and material.
        BancoLocal.executar("delete from examerequisicaosituacoes where exa_codigo in ('SG1', 'SG2')", "delete from examerequisicao where exa_codigo in ('SG1', 'SG2')",
            "delete from requisicao where con_codigo = 97", "delete from paciente where pac_codigoapoiado = '9701'", "delete from convenios where con_codigo = 97",
            "delete from tabelaprecoexames where tpe_codigo = 97", "delete from examematcoleta where mco_codigo = 97", "delete from exames where exa_codigo in ('SG1', 'SG2')", "delete from metodologia where met_codigo = 97",
            "delete from materialcoleta where mco_codigo = 97");
        // Persists the lab-side deletions.
        Conexao.arquivaSQL();
        // Drops the open hospital transaction, which holds the second test's unarchived insert
        // into contas_exames.
        ConexaoIntegracaoHospitalServidor.anulaSQL();
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        // Each string ends with its key column, so appending " = 9701" forms a full statement, for
        // example "delete from sigh.pacientes where registro = 9701".
        for (String tabela : new String[] { "requisicoes_laboratorios where registro_paciente", "v_cons_fias_abertas_lab where registro",
            "v_cons_pacientes_laboratorio_lab where registro", "pacientes where registro", "contas_exames where cod_paciente" }) {
            st.executeUpdate("delete from sigh." + tabela + " = 9701");
        }
        st.executeUpdate("delete from sigh.v_cons_convenios_categorias_laboratorios where codigo_conv = '97'");
        st.executeUpdate("delete from sigh.setores_postos where id_setor_posto = 971");
        st.executeUpdate("delete from sigh.unidades where id_unidade = 97");
        // Persists the hospital-side deletions.
        ConexaoIntegracaoHospitalServidor.arquivaSQL();
    }

    @Test
    void pedidoDoHospitalViraRequisicaoComPacienteEExames() throws Exception {
        Variaveis.filialPadrao = "1";
        Variaveis.codigoEstacao = "1001";
        // Codigo 9711 and 9712 in the exam XML match codigo_exame of the two hospital requests.
        // The plan's codigo 97 and categoria 2 match the admission's codigo_conv and
        // codigo_categoria.
        BancoLocal.executar("insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 97, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'SG1', 'GLICOSE', 'A'), (1, 'SG2', 'UREIA', 'A')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 97, 'AUTOMATIZADO')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default, met_codigo, emc_xmlintegrahospital) values "
                + "(1, 'SG1', 97, true, 97, '<xmlexamehospital><protocolo>Sigh</protocolo><Codigo>9711</Codigo></xmlexamehospital>'), "
                + "(1, 'SG2', 97, true, 97, '<xmlexamehospital><protocolo>Sigh</protocolo><Codigo>9712</Codigo></xmlexamehospital>')",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_valorch, tpe_tipocbhpm, tpe_tabelaans) values (1, 97, 'TABELA', 1, false, '22')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo, con_valorch, con_tpcalcch, con_tpcalcfatu, con_cobrexame, con_proibido, con_integracaohospital) "
                + "values (1, 97, 'HOSPITAL SIGH', 'HOSPITAL SIGH', 97, 1, 'M', 'T', false, false, '<protocolo>Sigh</protocolo><codigo>97</codigo><categoria>2</categoria>')");
        // The lab rows must be archived before the cycle so its connections can read them.
        Conexao.arquivaSQL();
        // Points the hospital connection at the local "hospital" database; both tests need this
        // before any hospital statement.
        ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor("jdbc:postgresql://127.0.0.1:5432/hospital", "thread", "");
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        st.executeUpdate("insert into sigh.unidades values (97, 'UTI SIGH')");
        st.executeUpdate("insert into sigh.setores_postos values (971, 97)");
        st.executeUpdate("insert into sigh.pacientes values (9700, 9701)");
        st.executeUpdate("insert into sigh.v_cons_pacientes_laboratorio_lab values (9701, null)");
        st.executeUpdate("insert into sigh.v_cons_convenios_categorias_laboratorios values ('97', 'CONVENIO SIGH', '2', 'APARTAMENTO', 'F')");
        // Open admission AT97 of patient 9701; the requests below carry the same
        // numero_atendimento and registro_paciente, which ties them to this sheet.
        st.executeUpdate("insert into sigh.v_cons_fias_abertas_lab (registro, nm_paciente, data_nasc, sexo, numero_atendimento, codigo_conv, codigo_categoria, tipo_atend, id_atendimento) "
            + "values (9701, 'PACIENTE SIGH', '1970-02-03', 'M', 'AT97', '97', '2', 'INT', 9790)");
        // Both requests share prescription P97 and have status 1; they should become one
        // requisition with two exams.
        st.executeUpdate("insert into sigh.requisicoes_laboratorios (id_requisicao_laboratorio, cod_paciente_requisicao_exame, registro_paciente, tipo_atendimento, "
            + "numero_prescricao_interno, codigo_exame, status, data_solicitacao, hora_solicitacao, data_hora_criacao, nm_unidade_atendimento, numero_atendimento) "
            + "values (9797, 97001, 9701, 'INT', 'P97', 9711, 1, current_date, '08:00', now(), 'UTI SIGH', 'AT97'), "
            + "(9797, 97002, 9701, 'INT', 'P97', 9712, 1, current_date, '08:00', now(), 'UTI SIGH', 'AT97')");
        // Archived so the cycle, working in its own transaction, sees the hospital rows.
        ConexaoIntegracaoHospitalServidor.arquivaSQL();

        DadosErrosIntegracaoHospital erros = new IntegracaoHospitalSigh(XML, null).integrarHospital();
        // The message is built by a supplier, so erros is only dereferenced when it is not null,
        // that is, when the assertion fails.
        assertNull(erros, () -> erros.errosHospital + " " + erros.errosProcesso);

        // o que o ciclo não arquivou se perde
        ConexaoIntegracaoHospitalServidor.anulaSQL();
        // Finds the requisition by plan 97 and by P97 inside req_integracaohospital, ordered by
        // exam code so SG1 comes before SG2.
        ResultSet rs = Conexao.getStatement().executeQuery("select p.pac_nome, e.exa_codigo from requisicao r "
            + "join paciente p on p.fil_codigo = r.fil_codigo and p.pac_codigo = r.pac_codigo join examerequisicao e on e.fil_codigo = r.fil_codigo and e.req_codigo = r.req_codigo "
            + "where r.con_codigo = 97 and r.req_integracaohospital like '%<codigo>P97</codigo>%' order by e.exa_codigo");
        assertTrue(rs.next());
        assertEquals("PACIENTE SIGH SG1", rs.getString(1) + " " + rs.getString(2));
        assertTrue(rs.next());
        assertEquals("PACIENTE SIGH SG2", rs.getString(1) + " " + rs.getString(2));
        // Exactly two exams: no duplicate requisition rows from the two hospital requests.
        assertFalse(rs.next());
        rs = st.executeQuery("select count(*) from sigh.requisicoes_laboratorios where numero_prescricao_interno = 'P97' and status = 2");
        assertTrue(rs.next());
        // Both requests were updated to status 2 and archived by the cycle, since they survive the
        // anulaSQL above.
        assertEquals(2, rs.getInt(1));
    }

    @Test
    void exameConfiguradoPeloConfiguradorLancadoNaConta() throws Exception {
        // Only the filial is set; this test calls insereExamePaciente directly instead of running
        // a cycle.
        Variaveis.filialPadrao = "1";
        // o configurador de exames do Sigh (ConfiguradorExamesSigh) grava o código do procedimento em <codExame>
        BancoLocal.executar("insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 97, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'SG1', 'GLICOSE', 'A')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default, emc_xmlintegrahospital) values "
                + "(1, 'SG1', 97, true, '<xmlexamehospital><protocolo>Sigh</protocolo><codExame>9711</codExame></xmlexamehospital>')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_integracaohospital) "
                + "values (1, 97, 'HOSPITAL SIGH', 'HOSPITAL SIGH', '<protocolo>Sigh</protocolo><codigo>97</codigo><categoria>2</categoria>')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_codigoapoiado) values (1, 97001, 'PACIENTE SIGH', '9701')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data, req_excluida) values (1, 97001, 97001, 97, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_data, exr_situacao, exr_excluido) values (1, 97001, 'SG1', 97, now(), 'T', false)");
        // Archived so the integration reads the requisition, patient and exam.
        Conexao.arquivaSQL();
        ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor("jdbc:postgresql://127.0.0.1:5432/hospital", "thread", "");
        // Everything written on the hospital side stays in this transaction, and the after-each
        // anulaSQL drops it.
        ConexaoIntegracaoHospitalServidor.abrirTransacao();

        DadosErrosIntegracaoHospital erros = new DadosErrosIntegracaoHospital();
        // Arguments are filial, requisition, exam and plan; on failure the process errors are
        // shown.
        assertTrue(new IntegracaoHospitalSigh(XML, null).insereExamePaciente("1", "97001", "SG1", "97", erros), () -> erros.errosProcesso.toString());
        // Patient 9701 is the pac_codigoapoiado of the seeded lab patient, and it becomes
        // cod_paciente in the account.
        ResultSet rs = ConexaoIntegracaoHospitalServidor.getStatement().executeQuery("select cod_procedimento, tipo_atendimento from sigh.contas_exames where cod_paciente = 9701");
        assertTrue(rs.next());
        // The procedure comes from codExame 9711; the attendance type expected in the account is
        // EXT.
        assertEquals("9711 EXT", rs.getInt(1) + " " + rs.getString(2));
    }
}
