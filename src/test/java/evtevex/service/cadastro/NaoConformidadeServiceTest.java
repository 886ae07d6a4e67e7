/*
 * Builds a nonconformity with one involved sector and that sector's responsible user, and saves it
 * with gravaAutoCopiaSemCommit. It then reads the stored situation, description, sector and
 * responsible back with concatenating queries keyed by the code the bean holds after the save. The
 * default branch and the connection are set up once before all tests, and desfazer runs after all
 * of them.
 */
package evtevex.service.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Abertura de uma não conformidade na filial 1, como a tela a grava: a não conformidade aberta e o setor envolvido
 * com o seu responsável, cada um com o código da sua sequência.
 */
class NaoConformidadeServiceTest {

    @BeforeAll
    static void conecta() {
        // The global default branch is given the same "1" used for the bean and for the save call.
        Variaveis.filialPadrao = "1";
        BancoLocal.conectar();
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void naoConformidadeAbertaComSetorEnvolvido() throws Exception {
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo("ANA");
        SetorVO setor = new SetorVO();
        setor.setCodigo(9601);
        SetorNaoConformidadeVO envolvido = new SetorNaoConformidadeVO();
        envolvido.setSetor(setor);
        // The user list of the sector, and further down the lot and requisition lists, are set to
        // empty lists rather than left null.
        envolvido.setNaoConformidadeUsuarioBeans(new ArrayList<SetorNaoConformidadeUsuarioBean>());
        envolvido.setCodResponsavelSetor("ANA");
        List<SetorNaoConformidadeVO> setores = new ArrayList<SetorNaoConformidadeVO>();
        setores.add(envolvido);
        NaoConformidadeBean bean = new NaoConformidadeBean();
        bean.setFilial(filial);
        bean.setUsuario(usuario);
        bean.setNcfData(new Date());
        bean.setNcfDataHora(new Date());
        bean.setUrgente(false);
        bean.setDescricao("TUBO RECEBIDO QUEBRADO");
        bean.setSetorNaoConformidadeVOs(setores);
        bean.setLoteVos(new ArrayList<>());
        bean.setRequisicaoVos(new ArrayList<>());
        bean.setSituacao("A");
        // After this call the bean holds its generated code, which both queries below use.
        new NaoConformidadeService().gravaAutoCopiaSemCommit(bean, 0, "1", null);

        // Situation A and the description come back from nac_situacao and nac_registro on the row
        // with the generated code.
        assertEquals("A TUBO RECEBIDO QUEBRADO", valor("select nac_situacao || ' ' || nac_registro from naoconformidade where fil_codigo = 1 and nac_codigo = " + bean.getCodigo()));
        // The sector row keeps sector 9601 and the responsible user code ANA given on the involved
        // sector.
        assertEquals("9601 ANA", valor("select set_codigo || ' ' || usr_codresponsavelsetor from setoresnaoconformidade where fil_codigo = 1 and nac_codigo = " + bean.getCodigo()));
    }

    /**
     * Returns the first column of the first row, or null when no row matches; the statement is
     * closed in finally even if the query throws.
     */
    private static String valor(String sql) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
