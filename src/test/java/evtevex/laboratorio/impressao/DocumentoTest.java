/*
 * Checks that paging a Documento ends and gives one page per result when no page configuration is
 * present. Each test builds a result from a one-field layout through Digitacao, adds it twice,
 * calls prepararImpressao and counts the pages. The timeout runs each test on a separate thread,
 * so a paging loop that never ends fails after ten seconds instead of hanging the run.
 */
package evtevex.laboratorio.impressao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.digitacao.Digitacao;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Documento sem configuração de página (layout de laudo em branco, ou a impressão do configurador sem cabeçalho do
 * sistema): a divisão em páginas termina e cada resultado fica numa página.
 */
class DocumentoTest {

    @Test
    @Timeout(value = 10, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void semConfiguracaoDePagina() {
        Campo glicose = new Campo();
        glicose.setNome("GLI");
        glicose.setTopo(10);
        Digitacao digi = new Digitacao();
        // The layout XML wraps the field's attributes under its class name, which is the form
        // carregarCampos reads. The empty map supplies no values.
        digi.carregarCampos("<exame><versao>3.0</versao><tipo>configuracao</tipo><parametros></parametros><pagina><itens><corpo>"
            + "<componente><tipo>" + Campo.class.getName() + "</tipo><atributos>" + glicose.getAtributos() + "</atributos></componente>"
            + "</corpo></itens></pagina></exame>", new HashMap<String, Object>());

        Documento doc = new Documento();
        // An empty header and footer means the document has no system page configuration.
        doc.setCabecalhoRodape("");
        // The two exam entries, GLI and URE, are each paired with one result string, so two pages
        // are expected.
        doc.addResultados(new ExameMaterialPagina[] { new ExameMaterialPagina("GLI", 1, null), new ExameMaterialPagina("URE", 1, null) },
            new String[] { digi.getResultado(), digi.getResultado() });
        doc.prepararImpressao();

        assertEquals(2, doc.getQuantidadePaginas());
    }

    /** Grupo sem exames (como o de notificações) com dois resultados: cada resultado fica numa página. */
    @Test
    @Timeout(value = 10, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void grupoSemExamesComDoisResultados() {
        Campo glicose = new Campo();
        glicose.setNome("GLI");
        glicose.setTopo(10);
        Digitacao digi = new Digitacao();
        digi.carregarCampos("<exame><versao>3.0</versao><tipo>configuracao</tipo><parametros></parametros><pagina><itens><corpo>"
            + "<componente><tipo>" + Campo.class.getName() + "</tipo><atributos>" + glicose.getAtributos() + "</atributos></componente>"
            + "</corpo></itens></pagina></exame>", new HashMap<String, Object>());

        Documento doc = new Documento();
        doc.setCabecalhoRodape("");
        // With a null exam array the two results belong to no exam, yet each must still take its
        // own page.
        doc.addResultados(null, new String[] { digi.getResultado(), digi.getResultado() });
        doc.prepararImpressao();

        assertEquals(2, doc.getQuantidadePaginas());
    }
}
