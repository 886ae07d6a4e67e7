/*
 * Calls the Sigh read and write methods one at a time against the hospital schema, without the lab
 * database. Each test opens one transaction on ConexaoIntegracaoHospitalServidor, and nothing is
 * archived, so the after-each anulaSQL discards every insert. The first test seeds a unit, sector,
 * patient, agreement category, open admission and two requests of prescription P91. It then checks
 * the pending-request query, the patient sheet, the agreement lookup and the writing of a result.
 * The second test posts an exam to an admission account and checks what happens for a patient with
 * no admission.
 */
package evtevex.integracaohospitais.sistemas.sigh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Integração com o hospital (Sigh) no banco do hospital desta máquina (banco hospital, scripts/hospital-sigh.sql): o
 * pedido solicitado é lido com a ficha aberta do paciente e o convênio, e o resultado liberado é gravado de volta. A
 * conexão do hospital não arquiva: tudo é anulado no fim.
 */
class IntegracaoHospitalSighTest {

    /**
     * Only the integration name is needed by the methods called here.
     */
    private static final String XML = "<IntegracaoHospital><NomeIntegracao>lab</NomeIntegracao></IntegracaoHospital>";

    @AfterEach
    void anula() throws Exception {
        // The sole cleanup: since both tests work inside an unarchived transaction, discarding it
        // removes all their rows.
        ConexaoIntegracaoHospitalServidor.anulaSQL();
    }

    @Test
    void pedidoDoHospitalLidoEResultadoDevolvido() throws Exception {
        // Needed before abrirTransacao and getStatement in each test.
        ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor("jdbc:postgresql://127.0.0.1:5432/hospital", "thread", "");
        // numa transação aberta, como a integração trabalha (sem ela cada consulta anula o que veio antes)
        ConexaoIntegracaoHospitalServidor.abrirTransacao();
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        st.executeUpdate("insert into sigh.unidades values (91, 'UTI TESTE')");
        st.executeUpdate("insert into sigh.setores_postos values (911, 91)");
        st.executeUpdate("insert into sigh.pacientes values (9100, 9101)");
        st.executeUpdate("insert into sigh.v_cons_pacientes_laboratorio_lab values (9101, null)");
        st.executeUpdate("insert into sigh.v_cons_convenios_categorias_laboratorios values ('91', 'CONVENIO TESTE', '2', 'APARTAMENTO', 'F')");
        st.executeUpdate("insert into sigh.v_cons_fias_abertas_lab (registro, nm_paciente, data_nasc, numero_atendimento, codigo_conv, codigo_categoria, tipo_atend, id_atendimento) "
            + "values (9101, 'PACIENTE TESTE', '1980-01-01', 'AT91', '91', '2', 'INT', 9190)");
        // Request 91001 has status 1 and request 91002 has status 3; only the first should be
        // returned as pending.
        st.executeUpdate("insert into sigh.requisicoes_laboratorios (id_requisicao_laboratorio, cod_paciente_requisicao_exame, registro_paciente, tipo_atendimento, "
            + "numero_prescricao_interno, codigo_exame, status, data_solicitacao, nm_unidade_atendimento, numero_atendimento) "
            + "values (9191, 91001, 9101, 'INT', 'P91', 501, 1, current_date, 'UTI TESTE', 'AT91'), (9191, 91002, 9101, 'INT', 'P91', 502, 3, current_date, 'UTI TESTE', 'AT91')");

        IntegracaoHospitalSigh sigh = new IntegracaoHospitalSigh(XML, null);
        DadosErrosIntegracaoHospital erros = new DadosErrosIntegracaoHospital();
        // só o exame solicitado (status 1) é pedido ao laboratório, com o setor da unidade
        ResultSet pedidos = sigh.getExamesRequisicoesLaboratorio(ConexaoIntegracaoHospitalServidor.getStatement());
        // A single row, exam 501, with sector 911, the setores_postos row linked to unit 91.
        assertTrue(pedidos.next());
        assertEquals(501, pedidos.getInt("codigoExame"));
        assertEquals(911, pedidos.getInt("idSetorPosto"));
        assertFalse(pedidos.next());
        // Read without calling next(), so this method returns a result set already on its row.
        // codigoPaciente 9100 is the first column of pacientes, not the registro 9101.
        ResultSet ficha = sigh.getInformacoesPacienteSigh(9101, "INT", "AT91", ConexaoIntegracaoHospitalServidor.getStatement(), erros);
        assertEquals("PACIENTE TESTE", ficha.getString("nomePaciente"));
        assertEquals(9100, ficha.getInt("codigoPaciente"));
        ResultSet convenio = sigh.getInformacoesConvenioCategoria("91", "2", ConexaoIntegracaoHospitalServidor.getStatement());
        assertTrue(convenio.next());
        // Looked up by the agreement code "91" and the category "2".
        assertEquals("CONVENIO TESTE", convenio.getString("descricaoConvenio"));

        sigh.setResultadoExameRequisicao("91001", "<b>GLICOSE</b> 95 mg/dL", erros);
        assertFalse(erros.haErros());
        ResultSet resultado = st.executeQuery("select resultado_exame from sigh.resultados_laboratorios where cod_paciente_requisicao_exame = 91001");
        assertTrue(resultado.next());
        // The result is stored unchanged, HTML tags included, under the request's
        // cod_paciente_requisicao_exame.
        assertEquals("<b>GLICOSE</b> 95 mg/dL", resultado.getString(1));
    }

    @Test
    void exameLancadoNaContaDaInternacao() throws Exception {
        ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor("jdbc:postgresql://127.0.0.1:5432/hospital", "thread", "");
        ConexaoIntegracaoHospitalServidor.abrirTransacao();
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        // A minimal open admission: registro 9101, type INT, id 9190. This is what
        // insereExamePaciente needs to find the account.
        st.executeUpdate("insert into sigh.v_cons_fias_abertas_lab (registro, tipo_atend, id_atendimento) values (9101, 'INT', 9190)");
        IntegracaoHospitalSigh sigh = new IntegracaoHospitalSigh(XML, null);
        DadosErrosIntegracaoHospital erros = new DadosErrosIntegracaoHospital();
        ExamePacienteSighDTO exame = new ExamePacienteSighDTO();
        exame.setCodigoPaciente(9101);
        exame.setCodigoProcedimento(501);
        exame.setQuantidadeExames(1.0D);
        exame.setCodigoCategoria(2);
        exame.setCodigoConvenio(91);
        exame.setCodigoSetor("911");
        exame.setTipoAtendimento("INT");
        exame.setCodPrescricao("91");

        // Returns the id_lancamento of the new account entry.
        Integer id = sigh.insereExamePaciente(exame, erros);
        ResultSet conta = st.executeQuery("select id_atendimento, cod_procedimento, cod_setor from sigh.contas_exames where id_lancamento = " + id);
        assertTrue(conta.next());
        // The entry carries the admission id 9190 from the sheet, procedure 501 and sector 911 as
        // a number.
        assertEquals("9190 501 911", conta.getInt(1) + " " + conta.getInt(2) + " " + conta.getLong(3));
        // sem internação aberta do paciente, nada é lançado e o motivo fica nos erros
        exame.setCodigoPaciente(9102);
        // Patient 9102 has no open admission, so the call returns 0.
        assertEquals(0, sigh.insereExamePaciente(exame, erros));
        // The first process error explains that the admission does not exist; erros was still
        // empty from the successful call above.
        assertTrue(erros.errosProcesso.get(0).getMessage().contains("INTERNAÇÃO não existe"));
    }
}
