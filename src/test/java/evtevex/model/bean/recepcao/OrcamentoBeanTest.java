/*
 * Builds a budget bean holding a patient loaded from the database, a payment form and one insurer
 * with one exam item, then turns it into an Integer array with serializar and back with
 * desserializar. It checks that values nested several levels deep come back intact. The patient
 * row is inserted first because PacienteService reads it by branch and code, and after each test,
 * pass or fail, the inserted row is handed to BancoLocal.desfazer.
 */
package evtevex.model.bean.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import evtevex.BancoLocal;
import evtevex.service.cadastro.PacienteService;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;

import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O orçamento que a tela grava no histórico (orcamentolog) é o bean serializado, com o paciente como o serviço o
 * carrega, a forma de pagamento e os exames de cada convênio com o material e a metodologia, como a tela os monta.
 */
class OrcamentoBeanTest {

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void orcamentoComPacienteFormaDePagamentoEExamesVaiAoHistoricoEVolta() throws Exception {
        // Branch 1 and code 9201 are the same pair given to getVO below, so the name read back
        // from the stored budget must be MARIA ORCAMENTO.
        BancoLocal.executar("insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo, pac_datanasc) values (1, 9201, 'MARIA ORCAMENTO', 'F', '1980-05-10')");
        OrcamentoBean bean = new OrcamentoBean();
        bean.setCodigo(7);
        bean.setPaciente((PacienteVO) new PacienteService().getVO("1", "9201"));
        FormaPagamentoVO forma = new FormaPagamentoVO();
        forma.setCodigo(1);
        bean.setFormaPagamento(forma);
        ExameVO exame = new ExameVO();
        exame.setCodigo("GLI");
        MaterialColetaVO material = new MaterialColetaVO();
        material.setCodigo(71);
        OrcamentoConvenioExameBean item = new OrcamentoConvenioExameBean();
        item.setExame(exame);
        item.setMaterial(material);
        MetodologiaVO metodologia = new MetodologiaVO();
        metodologia.setCodigo(3);
        item.setMetodologia(metodologia);
        OrcamentoConvenioBean convenio = new OrcamentoConvenioBean();
        // The exam list is set explicitly before the item is added; the assertions reach that item
        // through index 0 of both the insurer list and the exam list.
        convenio.setExames(new ArrayList<OrcamentoConvenioExameBean>());
        convenio.getExames().add(item);
        bean.getConvenios().add(convenio);

        // Despite its name, this holds the Integer array that serializar returns, which is the
        // only input desserializar takes.
        Integer[] xml = bean.serializar();
        assertNotNull(xml);
        OrcamentoBean lido = OrcamentoBean.desserializar(xml);
        assertEquals("MARIA ORCAMENTO", lido.getPaciente().getNome());
        assertEquals(1, lido.getFormaPagamento().getCodigo());
        assertEquals(71, lido.getConvenios().get(0).getExames().get(0).getMaterial().getCodigo());
        assertEquals(3, lido.getConvenios().get(0).getExames().get(0).getMetodologia().getCodigo());
    }
}
