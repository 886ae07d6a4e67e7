/*
 * Builds a result layout in XML from a numeric field and a calculated expression, stores it in
 * examelayoutmetodo, and loads it into Digitacao through ExameUtil.pegaLayoutIdade. Each component
 * is written by componente as its class name plus getAtributos, and the body parameters follow the
 * page as tags wrapped by StringUtil. A value typed into the GLI field is then checked against the
 * tooltip, the computed mmol value, verificarCondicao and verificarValidacao. The default locale
 * is switched to pt-BR and restored in finally.
 */
package evtevex.laboratorio.configurador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.util.ExameUtil;
import evtevex.util.StringUtil;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Layout de resultado como o configurador grava em examelayoutmetodo (campo com valores de referência, campo
 * calculado e os parâmetros do corpo em CDATA, também vazios), lido pela digitação pela idade do paciente.
 */
class LayoutExameTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void layoutDoConfiguradorUsadoNaDigitacao() throws Exception {
        // Masks such as "##,##" use a comma decimal, so the test runs under pt-BR and then puts
        // the previous locale back.
        Locale anterior = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            Campo glicose = new Campo();
            glicose.setNome("GLI");
            glicose.setTipo(Campo.NUMERO);
            glicose.setMascara("###");
            glicose.setFonte(new Font("Dialog", Font.PLAIN, 12));
            // Four reference limits: 40, 70, 99 and 400.
            glicose.getValoresDeReferencia().setValores(new String[] {"40", "70", "99", "400"});
            Expressao mmol = new Expressao();
            mmol.setNome("MMOL");
            mmol.setTopo(30);
            // The expression divides GLI by 18, so 126 gives 7.
            mmol.setExpressao("GLI / 18");
            mmol.setMascara("##,##");
            mmol.setFonte(new Font("Dialog", Font.PLAIN, 12));
            // parâmetros como DialogoParametrosCorpo os escreve: condição vazia, validação preenchida
            String parametros = StringUtil.getTag("condicao", StringUtil.preencheCData(""))
                + StringUtil.getTag("validacao", StringUtil.preencheCData("GLI > 400"));
            // The parameters tag follows pagina, inside exame.
            String layout = "<exame><versao>3.0</versao><tipo>configuracao</tipo><pagina><itens><corpo>" + componente(glicose)
                + componente(mmol) + "</corpo></itens></pagina>" + StringUtil.getTag("parametros", parametros) + "</exame>";
            BancoLocal.executar("delete from examelayoutmetodo where fil_codigo = 1 and exa_codigo = 'GLI'",
                "delete from examelayout where fil_codigo = 1 and exa_codigo = 'GLI'",
                "delete from examematcoleta where fil_codigo = 1 and exa_codigo = 'GLI'",
                "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, met_codigo, emc_default) values (1, 'GLI', 1, 1, true)",
                "insert into examelayout (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, "
                    + "ela_idadefimtipo, ela_padrao) values (1, 'GLI', 1, 1, 0, 150, 'A', 'A', true)",
                "insert into examelayoutmetodo (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, "
                    + "ela_idadefimtipo, met_codigo, elm_formato) values (1, 'GLI', 1, 1, 0, 150, 'A', 'A', 1, '" + layout + "')");

            Digitacao digi = new Digitacao();
            // Age 46 with type 'A' falls inside the seeded 0 to 150 range, so this layout is the
            // one returned.
            digi.carregarCampos(ExameUtil.pegaLayoutIdade("1", 46, "A", "1", "GLI", 1, 1, "elm_formato"), true);
            CampoDigitacao campo = null;
            for (Component c : digi.getResultadoObj().getComponentes()) {
                // The match ignores case, and if several components share the name the last one
                // wins.
                if (c instanceof CampoDigitacao && "GLI".equalsIgnoreCase(c.getName())) {
                    campo = (CampoDigitacao) c;
                }
            }
            campo.setValor("126");
            // 126 lies above 99, the third limit, and below 400, so the expected tooltip reports a
            // value above the reference.
            assertEquals("Resultado superior ao valor de referência", campo.getToolTipText());
            // The map key is lowercase "mmol", and trim removes the mask padding before "7" is
            // compared.
            assertEquals("7", Resultado.getCamposResultado(digi.getResultado()).get("mmol").toString().trim());
            // With an empty condition the test expects true.
            assertTrue(digi.verificarCondicao());
            // For the validation text "GLI > 400" and the value 126, the test expects
            // VALIDACAO_ERRO.
            assertEquals(Resultado.VALIDACAO_ERRO, digi.getResultadoObj().verificarValidacao());
        } finally {
            Locale.setDefault(anterior);
        }
    }

    private static String componente(Componente c) {
        // The full class name goes in tipo, and the attributes come from getAtributos unchanged.
        return "<componente><tipo>" + c.getClass().getName() + "</tipo><atributos>" + c.getAtributos() + "</atributos></componente>";
    }
}
