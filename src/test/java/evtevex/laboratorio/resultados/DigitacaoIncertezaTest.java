/*
 * Builds a result layout with one numeric field RES, types 7 into it, and attaches the serialized
 * result to the GLI exam as uncertainty data under layout 1. It then fills the screen's tab pane
 * with a GLI tab and a COL tab. Each tab is built by passing the output of getComponenteAba
 * through montaComponenteAba, the same private builders the screen uses. Finally it asks
 * getCamposJaDigitados, on behalf of COL, for the symbol GLI_RES. The assertions show that the
 * value is read from the other exam's tab.
 */
package evtevex.laboratorio.resultados;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;

import java.awt.Component;
import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Requisição com duas abas de exame: a glicose já liberada e o colesterol em digitação. O símbolo GLI_RES do
 * colesterol acha o valor digitado na aba da glicose.
 */
class DigitacaoIncertezaTest {

    @Test
    @SuppressWarnings("unchecked")
    void simboloDeOutroExameAchaOValorDaAbaDele() throws Exception {
        // The field is serialized with getAtributos and wrapped in the configurator's XML
        // envelope, so carregarCampos can build a live input component from it.
        Campo res = new Campo();
        res.setNome("RES");
        res.setTipo(Campo.NUMERO);
        res.setMascara("###");
        res.setFonte(new Font("Dialog", Font.PLAIN, 12));
        Digitacao digi = new Digitacao();
        digi.carregarCampos("<exame><versao>3.0</versao><tipo>configuracao</tipo><parametros></parametros><pagina><itens><corpo>"
            + "<componente><tipo>" + Campo.class.getName() + "</tipo><atributos>" + res.getAtributos() + "</atributos></componente>"
            + "</corpo></itens></pagina></exame>", new HashMap<String, Object>(), null, new HashMap<String, String>(),
            new HashMap<String, String>(), new HashMap<Integer, String>(), 1, null);
        // The name match is case-insensitive. The "7" set here is what getResultado serializes
        // into the uncertainty data below.
        for (Component c : digi.getResultadoObj().getComponentes()) {
            if ("RES".equalsIgnoreCase(c.getName())) {
                ((CampoDigitacao) c).setValor("7");
            }
        }
        // The sixth argument is "L" for GLI and a blank for COL, matching the released and
        // in-entry states the class comment describes. Only GLI receives uncertainty data, keyed
        // by layout 1, the single entry placed in the layouts map.
        DadosExameRequisicao glicose = new DadosExameRequisicao("GLI", 1, null, "SORO", "SOR", "L", null, null, 0);
        glicose.addIncerteza(1, "Incerteza", digi.getResultado());
        DadosExameRequisicao colesterol = new DadosExameRequisicao("COL", 1, null, "SORO", "SOR", " ", null, null, 0);
        HashMap<Integer, DadosLayoutIncerteza> layouts = new HashMap<Integer, DadosLayoutIncerteza>();
        layouts.put(1, new DadosLayoutIncerteza(1, "Incerteza", "", "", 0));

        DigitacaoIncerteza tela = new DigitacaoIncerteza();
        Field campo = DigitacaoIncerteza.class.getDeclaredField("tabbedPaneIncerteza");
        campo.setAccessible(true);
        TabbedPaneDigitacao abas = (TabbedPaneDigitacao) campo.get(tela);
        // As abas como preencheDadosExamesRequisicao as monta
        Method componente = DigitacaoIncerteza.class.getDeclaredMethod("getComponenteAba", DadosExameRequisicao.class, HashMap.class);
        componente.setAccessible(true);
        Method painel = DigitacaoIncerteza.class.getDeclaredMethod("montaComponenteAba", Component.class);
        painel.setAccessible(true);
        abas.insertTab("GLI", (Component) painel.invoke(tela, componente.invoke(tela, glicose, layouts)), 0, glicose);
        // COL gets a null layout map, so only the GLI tab carries uncertainty layouts. GLI sits at
        // index 0 and COL at index 1, and each tab stores its DadosExameRequisicao.
        abas.insertTab("COL", (Component) painel.invoke(tela, componente.invoke(tela, colesterol, null)), 1, colesterol);

        Method camposJaDigitados = DigitacaoIncerteza.class.getDeclaredMethod("getCamposJaDigitados", DadosExameRequisicao.class, String.class);
        camposJaDigitados.setAccessible(true);
        Map<String, Object> valores = (Map<String, Object>) camposJaDigitados.invoke(tela, colesterol, "GLI_RES");
        assertNotNull(valores);
        // Trimmed because a masked numeric field can carry padding spaces around the digits.
        assertEquals("7", valores.get("GLI_RES").toString().trim());
    }
}
