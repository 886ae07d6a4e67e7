/*
 * Seeds a methodology, a laudo layout and the examelayout and examelayoutmetodo rows that link
 * exam 'TRGLI', material 901 and layout 901. It then calls RelacionamentoLabExterno.buscaModelo
 * with a bean that carries only the branch, exam code and material code. The test expects exactly
 * one model, with the seeded code and description. Variaveis.filialPadrao is set to "1" for the
 * test and restored afterwards.
 */
package evtevex.laboratorio.cadastro.labexterno;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.cadastro.DadosModelo;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relacionamento com laboratório externo: ao adicionar um exame, os modelos de laudo do exame/material são lidos.
 */
class RelacionamentoLabExternoTest {

    /**
     * Read when JUnit creates the instance, before the test sets "1".
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void buscaModeloTrazOModeloDoExameMaterial() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar(
                "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 901, 'AUTOMATIZADO')",
                "insert into layout (fil_codigo, lay_codigo, lay_descricao) values (1, 901, 'LAUDO GLICOSE')",
                "insert into examelayout (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, ela_padrao)"
                        + " values (1, 'TRGLI', 901, 901, 0, 150, 'A', 'A', true)",
                "insert into examelayoutmetodo (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, met_codigo, elm_formato)"
                        + " values (1, 'TRGLI', 901, 901, 0, 150, 'A', 'A', 901, '<exame></exame>')");

        // Only the branch, exam and material codes are filled; the rest of the bean stays at its
        // defaults.
        ExameMatColetaBean exaMat = new ExameMatColetaBean();
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(1);
        exaMat.setFilial(filialVO);
        ExameVO exame = new ExameVO();
        exame.setCodigo("TRGLI");
        exaMat.setExame(exame);
        MaterialColetaVO material = new MaterialColetaVO();
        material.setCodigo(901);
        exaMat.setMaterial(material);

        // 901 is passed as the second argument, the same code used for the seeded methodology and
        // material.
        DadosModelo modelo = RelacionamentoLabExterno.buscaModelo(exaMat, 901);

        // Exactly one model is expected, so a duplicated read of the same layout would fail here.
        assertEquals(1, modelo.getCountModelos());
        assertEquals(901, modelo.getModelos(0).getCodigo());
        // The description comes from the layout table, not from the link rows.
        assertEquals("LAUDO GLICOSE", modelo.getModelos(0).getDescricao());
    }
}
