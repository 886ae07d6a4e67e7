/*
 * Seeds a sector, a dry-tube container, an exam with that sector as its default, a fridge with a 5
 * by 10 rack, and one patient's requisition whose exam has a tube stored in that rack. No
 * examematcoleta row exists for that exam and material. The soroteca report screen is printed with
 * its default filters, and every label on every preview page is gathered. The test passes when the
 * patient's name appears among them.
 */
package evtevex.laboratorio.relatorios.triagem.soroteca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relatório de soroteca: o tubo guardado na estante cujo exame e material não têm tempo de soroteca cadastrado sai na
 * prévia do Imprimir.
 */
class RelatorioSorotecaTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void tuboSemTempoDeSorotecaSaiNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into setores (fil_codigo, set_codigo, set_descricao, set_sigla) values (1, 9401, 'BIOQUIMICA', 'BIO')",
            "insert into recipientes (fil_codigo, rec_codigo, rec_descricao, rec_tipo) values (1, 94, 'TUBO SECO', 'C')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'S94', 'GLICOSE')",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default) values (1, 'S94', 9401, true)",
            "insert into geladeiras (fil_codigo, gel_codigo, gel_descricao, gel_inativa, set_codigo) values (1, 94, 'SOROTECA', false, 9401)",
            "insert into estantes (fil_codigo, ett_codigo, ett_identificador, gel_codigo, gpa_codigo, ett_linhas, ett_colunas) values (1, 94, 'EST-94', 94, 'A', 5, 10)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao) values (1, 9401, 'PARTICULAR', 'PARTICULAR')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9401, 'BRUNO SOROTECA', 'M')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data, req_excluida) values (1, 9401, 9401, 9401, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9401, 'S94', 94, false)",
            // sem linha em examematcoleta para o exame e o material do tubo
            "insert into examerequisicaosoroteca (fil_codigo, fil_kodigo, exa_codigo, mco_codigo, req_codigo, rec_codigo, eso_codigo, eso_datahorasoroteca,"
                + " ett_codigo, set_codigo, eso_linhasoroteca, eso_colunasoroteca) values (1, 1, 'S94', 94, 9401, 94, 1, now(), 94, 9401, 0, 2)");
        // No filter is set, so the print uses whatever defaults the screen starts with.
        RelatorioSoroteca tela = new RelatorioSoroteca(RelatorioSoroteca.TIPO_SOROTECA);
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a leitura dos tubos falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // Every page is read, and only Rotulo items are kept, so other item types do not throw.
        for (int pagina = 0; pagina < relatorio.getQuantidadePaginas(); pagina++) {
            for (ItemImpressao item : relatorio.getItensDaPagina(pagina)) {
                if (item instanceof Rotulo) {
                    textos.add(((Rotulo) item).getTexto());
                }
            }
        }
        // The patient's name reaches the page through requisition 9401, which points to patient
        // 9401.
        assertTrue(textos.contains("BRUNO SOROTECA"), textos.toString());
    }
}
