/*
 * Fills a grouped-guide bean with a branch, a parent exam and a child exam, each with its own
 * collection material, plus a requisition code. It inserts the bean through the DAO and reads the
 * stored columns back with one concatenating query.
 */
package evtevex.model.dao.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.model.bean.recepcao.ExameRequisicaoGuiaAgrupadaBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Guia agrupada de um exame pai e do exame filho da requisição, gravada pelo mapeamento.
 */
class ExameRequisicaoGuiaAgrupadaDaoTest {

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void guiaAgrupadaGravaOExameEOMaterialDoFilho() throws Exception {
        // Connects explicitly because no BancoLocal.executar call runs before the DAO insert here.
        BancoLocal.conectar();
        ExameRequisicaoGuiaAgrupadaBean guia = new ExameRequisicaoGuiaAgrupadaBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        guia.setFilial(filial);
        ExameVO pai = new ExameVO();
        pai.setCodigo("HEM");
        guia.setExame(pai);
        ExameVO filho = new ExameVO();
        filho.setCodigo("ERI");
        guia.setExameFilho(filho);
        MaterialColetaVO material = new MaterialColetaVO();
        material.setCodigo(1);
        guia.setMatColeta(material);
        MaterialColetaVO materialFilho = new MaterialColetaVO();
        materialFilho.setCodigo(2);
        guia.setMatColetaFilho(materialFilho);
        RequisicaoVO requisicao = new RequisicaoVO();
        requisicao.setCodigo(9821);
        guia.setRequisicao(requisicao);

        // The branch string "1" matches the branch code set on the bean.
        new ExameRequisicaoGuiaAgrupadaDao().insert(guia, "1");
        // The select lists parent exam, child exam, parent material and child material, so 'HEM
        // ERI 1 2' shows that each value landed in its own column.
        assertEquals("HEM ERI 1 2", BancoLocal.valor("select exa_codigo || ' ' || exa_codfilho || ' ' || mco_codigo || ' ' || mco_codfilho from examerequisicaoguiaagrupada where req_codigo = 9821"));
    }
}
