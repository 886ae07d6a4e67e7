/*
 * Checks that the required-field validation of an NFS-e reports the service description when a
 * note has a branch and a patient but no service. The patient row is inserted in the database
 * before validation, and the after-each hook undoes that insert.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Campos obrigatórios da NFS-e (eNotas): a nota sem serviço aponta a discriminação do serviço como não preenchida.
 */
class ValidacaoCampoObrigatorioTest {

    @AfterEach
    void desfaz() throws Exception {
        // Undoing the insert after each test lets patient 9571 be inserted again on the next run.
        BancoLocal.desfazer();
    }

    @Test
    void notaSemServicoApontaDiscriminacao() throws Exception {
        // The row uses branch 1 and patient 9571, the same codes set on the FilialVO and
        // PacienteVO below.
        BancoLocal.executar("insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9571, 'PACIENTE NFSE', 'F')");
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        PacienteVO paciente = new PacienteVO();
        paciente.setFilial(filial);
        paciente.setCodigo(9571);
        NotaFiscalBean nota = new NotaFiscalBean();
        nota.setFilial(filial);
        nota.setPaciente(paciente);

        ArrayList<ErroCampoEnotas> erros = new ValidacaoCampoObrigatorio().validar(nota);

        // The error is matched by the friendly name of its field, so changing that text breaks
        // this check.
        assertTrue(erros.stream().anyMatch(e -> "discriminação do serviço".equals(e.getCampoEnotas().getNomeAmigavel())));
    }
}
