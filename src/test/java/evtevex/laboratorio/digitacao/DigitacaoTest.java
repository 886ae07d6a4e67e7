/*
 * Exercises Digitacao as the result entry screen builds it. The helper digitacao() serializes two
 * configured components into an exam layout XML and loads it with carregarCampos: a numeric
 * glucose field with mask "###" and reference values 40, 70, 110, 500, and an expression field
 * computing GLI / 18 with mask "#,#". The tests then find the entry components by name through
 * campo(). They cover the computed field, reloading a saved result, out-of-range flags,
 * critical-result validation, scrolling, colour expressions and the parsing of previous results.
 */
package evtevex.laboratorio.digitacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoResultadoAnteriorDigitacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Digitação de um resultado como a tela de digitação e conferência monta: glicose (normal 70 a 110, absurdo até 40
 * e desde 500) e a glicose em mmol/L calculada dela.
 */
class DigitacaoTest {

    /**
     * Holds the default locale from before each test, so the pt-BR override is undone afterwards
     * and does not leak into other tests in the same JVM.
     */
    private Locale anterior;

    @BeforeEach
    void locale() {
        anterior = Locale.getDefault();
        // Expected values such as "5,5" and "4,90" are written with pt-BR's comma decimal
        // separator, so every test runs under this locale.
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @AfterEach
    void restauraLocale() {
        Locale.setDefault(anterior);
    }

    @Test
    void resultadoDigitadoSaiComOCampoCalculado() {
        Digitacao digi = digitacao("");
        campo(digi, "GLI").setValor("99");

        // getResultado gives the serialized result, and getCamposResultado turns it into a map
        // whose keys are the lowercase field names, here "gli" and "mmol".
        Map<String, Object> campos = Resultado.getCamposResultado(digi.getResultado());
        assertTrue(digi.resultadoCompleto(true));
        assertEquals("99", campos.get("gli").toString().trim());
        // 99 / 18 com a máscara de uma casa
        assertEquals("5,5", campos.get("mmol").toString().trim());
    }

    @Test
    void resultadoSalvoVoltaComOsValoresParaEdicao() {
        Digitacao digi = digitacao("");
        campo(digi, "GLI").setValor("95");

        // A digitação de um resultado lançado e a conferência abrem o resultado gravado em edição
        Digitacao edicao = new Digitacao();
        // Here the first argument is a saved result from getResultado, not a layout XML, in the
        // longer overload used to reopen a saved result for editing; the remaining inputs are
        // empty maps and nulls.
        edicao.carregarCampos(digi.getResultado(), new HashMap<String, Object>(), null, new HashMap<String, String>(),
            new HashMap<String, String>(), new HashMap<Integer, String>(), true, 1, null, null);
        assertEquals("95", campo(edicao, "GLI").getText().trim());
        // The computed field survives the reload: 95 / 18 is 5.277..., which the one-decimal mask
        // "#,#" shows as "5,3".
        assertEquals("5,3", Resultado.getCamposResultado(edicao.getResultado()).get("mmol").toString().trim());
    }

    @Test
    void valorForaDaReferenciaFicaMarcadoNoResultado() {
        Digitacao digi = digitacao("");
        CampoDigitacao glicose = campo(digi, "GLI");
        // With reference values 40, 70, 110, 500, the value 90 lies in the 70 to 110 normal band,
        // so nothing is flagged yet.
        glicose.setValor("90");
        assertFalse(digi.possuiCamposForaDaReferencia());
        // 60 is below the lower normal bound of 70, and 150 is above the upper bound of 110; each
        // sets the matching tooltip on the entry component.
        glicose.setValor("60");
        assertEquals("Resultado inferior ao valor de referência", glicose.getToolTipText());
        glicose.setValor("150");
        assertEquals("Resultado superior ao valor de referência", glicose.getToolTipText());
        assertTrue(digi.possuiCamposForaDaReferencia());

        // Na conferência o resultado salvo volta marcado
        Digitacao conferencia = new Digitacao();
        // The single-argument overload rebuilds the entry from the saved result, whose last value
        // was 150, so the out-of-range flag must come back.
        conferencia.carregarCampos(digi.getResultado());
        assertTrue(conferencia.possuiCamposForaDaReferencia());
        // Absurdo sem o diálogo fica e é marcado; campo vazio deixa o resultado incompleto
        glicose.setValor("600");
        assertTrue(digi.possuiCamposForaDaReferencia());
        // limpar empties the field. An empty value is not counted as out of range, and
        // resultadoCompleto(true) then reports the result as incomplete.
        glicose.limpar();
        assertFalse(digi.possuiCamposForaDaReferencia());
        assertFalse(digi.resultadoCompleto(true));
    }

    @Test
    void validacaoDeResultadoCritico() {
        // These parameters go straight into the layout's <parametros>. The validation condition is
        // "GLI > 400", and the message is an expression whose quoted string becomes the message
        // text.
        Digitacao digi = digitacao("<validacaoResultadoCritico>GLI > 400</validacaoResultadoCritico>"
            + "<mensagemResultadoCritico>\"Glicose crítica\"</mensagemResultadoCritico>");
        campo(digi, "GLI").setValor("450");
        // 450 meets "GLI > 400", giving VALIDACAO_OK with the message set. 90 does not meet it,
        // giving VALIDACAO_ERRO. A layout with no validation parameter gives VALIDACAO_VAZIA.
        assertEquals(Resultado.VALIDACAO_OK, digi.verificarValidacaoResuldoCritico());
        assertEquals("Glicose crítica", digi.getResultadoObj().getMensagemValidacaoResultadoCritico());
        campo(digi, "GLI").setValor("90");
        assertEquals(Resultado.VALIDACAO_ERRO, digi.verificarValidacaoResuldoCritico());
        assertEquals(Resultado.VALIDACAO_VAZIA, digitacao("").verificarValidacaoResuldoCritico());
    }

    @Test
    void rolarParaBaixoDesceOLaudoERolarParaCimaSobe() {
        Digitacao digi = digitacao("");
        // Laudo longo: 1000 de altura numa janela de 150
        JScrollPane rolagem = (JScrollPane) digi.getComponent(0);
        rolagem.getViewport().getView().setPreferredSize(new Dimension(300, 1000));
        rolagem.setSize(300, 150);
        // Laying out the scroll pane and its viewport makes the vertical bar's model take the
        // 1000-pixel view height; without this, setValue(100) could be clamped to a smaller range.
        rolagem.doLayout();
        rolagem.getViewport().doLayout();
        JScrollBar barra = rolagem.getVerticalScrollBar();
        barra.setValue(100);
        digi.rolarParaBaixo();
        // Each scroll step moves the bar by 30: down takes 100 to 130, and the two steps up take
        // 130 to 100 to 70.
        assertEquals(130, barra.getValue());
        digi.rolarParaCima();
        digi.rolarParaCima();
        assertEquals(70, barra.getValue());
    }

    @Test
    void corDaExpressaoNaFormaCurtaPintaOValor() {
        CampoDigitacao glicose = campo(digitacao(""), "GLI");
        Campo dono = (Campo) glicose.getDono();
        dono.setCorDeReferencia(true);
        // The colour expression is the string literal "#F00". Once executar evaluates it, both the
        // entry component's foreground and the owning Campo's font colour must be red.
        dono.setExpressaoDeCor("\"#F00\"");
        glicose.executar();
        assertEquals(Color.RED, glicose.getForeground());
        assertEquals(Color.RED, dono.getCorDaFonte());
    }

    @Test
    void resultadoAnteriorComMenorOuMaiorVaiAoGraficoAjustado() {
        // The expected values show the adjustment: "<5,0" becomes 4.9 and "> 1.000" becomes
        // 1000.1. The bound moves 0.1 toward the side the sign points, and the result is formatted
        // by the given mask.
        assertEquals("4,90", GraficoResultadoAnteriorDigitacao.tratarMaiorMenorResultadoAnterior("<5,0", "###,##"));
        assertEquals("1.000,1", GraficoResultadoAnteriorDigitacao.tratarMaiorMenorResultadoAnterior("> 1.000", "#.###,#"));
    }

    /**
     * Builds a Campo on its own, with a blue font colour and reference colouring enabled. The
     * colours for each band are given as an XML of RGB integers.
     */
    @Test
    void valorApagadoVoltaACorConfiguradaDoCampo() {
        Campo glicose = new Campo();
        glicose.setNome("GLI");
        glicose.setTipo(Campo.NUMERO);
        glicose.setMascara("###");
        glicose.setFonte(new Font("Dialog", Font.PLAIN, 12));
        glicose.getValoresDeReferencia().setValores(new String[] {"40", "70", "110", "500"});
        glicose.setCorDaFonte(Color.BLUE);
        glicose.setColorirReferencia(true);
        glicose.setCoresValorReferencia("<Normal>" + Color.BLACK.getRGB() + "</Normal><Limitrofe>" + Color.ORANGE.getRGB()
            + "</Limitrofe><Absurdo>" + Color.RED.getRGB() + "</Absurdo>");
        CampoDigitacao campo = (CampoDigitacao) glicose.getComponenteDigitacao(false);
        // 600 is beyond the absurd limit of 500, so the absurd colour, red, is applied.
        campo.setText("600");
        assertEquals(Color.RED, campo.getForeground());
        // Clearing the text must restore the configured blue on the component and leave the
        // Campo's own font colour blue as well, so the reference colouring never overwrites it.
        campo.setText("");
        assertEquals(Color.BLUE, campo.getForeground());
        assertEquals(Color.BLUE, glicose.getCorDaFonte());
    }

    /**
     * Both fields are serialized through componente() into a version 3.0 configuration layout. The
     * parametros string is inserted raw, so callers can add parameter elements such as the
     * critical-result validation.
     */
    private static Digitacao digitacao(String parametros) {
        Campo glicose = new Campo();
        glicose.setNome("GLI");
        glicose.setTipo(Campo.NUMERO);
        glicose.setMascara("###");
        glicose.setFonte(new Font("Dialog", Font.PLAIN, 12));
        glicose.getValoresDeReferencia().setValores(new String[] {"40", "70", "110", "500"});
        Expressao mmol = new Expressao();
        mmol.setNome("MMOL");
        mmol.setTopo(30);
        mmol.setExpressao("GLI / 18");
        mmol.setMascara("#,#");
        mmol.setFonte(new Font("Dialog", Font.PLAIN, 12));
        String layout = "<exame><versao>3.0</versao><tipo>configuracao</tipo><parametros>" + parametros + "</parametros>"
            + "<pagina><itens><corpo>" + componente(glicose) + componente(mmol) + "</corpo></itens></pagina></exame>";
        Digitacao digi = new Digitacao();
        digi.carregarCampos(layout, new HashMap<String, Object>(), null, new HashMap<String, String>(),
            new HashMap<String, String>(), new HashMap<Integer, String>(), 1, null);
        return digi;
    }

    /**
     * Each component is written as its runtime class name plus getAtributos, which is the form
     * carregarCampos reads back.
     */
    private static String componente(Componente c) {
        return "<componente><tipo>" + c.getClass().getName() + "</tipo><atributos>" + c.getAtributos() + "</atributos></componente>";
    }

    /**
     * Looks up an entry component by name, ignoring case, among
     * getResultadoObj().getComponentes(). An AssertionError fails the test when no match exists.
     */
    private static CampoDigitacao campo(Digitacao digi, String nome) {
        for (Component c : digi.getResultadoObj().getComponentes()) {
            if (c instanceof CampoDigitacao && nome.equalsIgnoreCase(c.getName())) {
                return (CampoDigitacao) c;
            }
        }
        throw new AssertionError("sem o campo " + nome);
    }
}
