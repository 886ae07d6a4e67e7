package evtevex.util.expressao.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Linguagem de expressoes dos laudos e impressos: campos, aritmetica, se(), numero() e erros.
 */
class InterpretadorTest {

    private Locale anterior;
    private final Interpretador inter = new Interpretador();

    @BeforeEach
    void campos() {
        anterior = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
        inter.setCampos(new Object[]{"Resultado", 0.1, "ref", 0.2, "nome", "Maria", "coleta", "15/01/2024",
            "obs", null});
    }

    @AfterEach
    void restauraLocale() {
        Locale.setDefault(anterior);
    }

    @Test
    void aritmeticaComCampos() {
        // Soma exata em BigDecimal; campo achado sem diferenciar maiusculas
        assertEquals(new BigDecimal("0.3"), inter.resolver("resultado + REF"));
        assertEquals(2.5f, inter.resolver("(10 - 5) / 2"));
        assertEquals(7.5f, inter.resolver("3 * 2,5"));
        // Texto com qualquer lado concatena; campo nulo na soma devolve o outro lado
        assertEquals("Sra. Maria", inter.resolver("\"Sra. \" + nome"));
        assertEquals(5L, inter.resolver("obs + 5"));
        // Divisao por zero e campo inexistente dao nulo
        assertNull(inter.resolver("10 / 0"));
        assertNull(inter.resolver("naoexiste"));
        // Campos em numero impar sao ignorados e os anteriores ficam
        inter.setCampos(new Object[]{"nome"});
        assertEquals("Maria", inter.resolver("nome"));
    }

    @Test
    void condicionalEComparacoes() {
        assertEquals("alto", inter.resolver("se(resultado + ref > 0,25; \"alto\"; \"normal\")"));
        assertEquals("normal", inter.resolver("se(resultado >= ref; \"alto\"; \"normal\")"));
        // Texto igual sem diferenciar maiusculas; <> e E/OU
        assertEquals(1L, inter.resolver("se(nome = \"MARIA\"; 1; 2)"));
        assertEquals(2L, inter.resolver("se(nome <> \"maria\" ou resultado < 0; 1; 2)"));
        assertEquals(1L, inter.resolver("se(nome = \"maria\" e ref <= 0,2; 1; 2)"));
        // Dois textos que sao datas comparam como datas, nao como texto
        assertEquals("antes", inter.resolver("se(coleta < \"01/02/2024\"; \"antes\"; \"depois\")"));
        // Campo nulo nunca satisfaz a condicao
        assertEquals("n", inter.resolver("se(obs = obs; \"s\"; \"n\")"));
    }

    @Test
    void numeroComMascara() {
        // A virgula da mascara e a casa decimal; a saida segue o locale
        assertEquals("1234,50", inter.resolver("numero(1234,5; \"0,00\")"));
        assertEquals("0,30", inter.resolver("numero(resultado + ref; \"0,00\")"));
        // Mascara no estilo dos layouts: milhar com ponto, decimal com virgula, prefixo de moeda
        assertEquals("R$ 1.234,50", inter.resolver("numero(1234,5; \"R$ #.##0,00\")"));
        // Mascara invalida usa o formato padrao
        assertEquals("1.234,5", inter.resolver("numero(1234,5; \"abc\")"));
        // Texto numerico com virgula e aceito; campo nulo da texto vazio
        inter.setCampos(new Object[]{"valor", "7,5", "obs", null});
        assertEquals("7,50", inter.resolver("numero(valor; \"0,00\")"));
        assertEquals("", inter.resolver("numero(obs; \"0,00\")"));
    }

    @Test
    void expressaoInvalidaLancaExcecaoComPosicao() {
        ExpressaoException e = assertThrows(ExpressaoException.class, () -> inter.resolver("resultado +"));
        assertEquals("Campo, Texto, Número, Função ou '(' esperado", e.getMessage());
        e = assertThrows(ExpressaoException.class, () -> inter.resolver("resultado ref"));
        assertEquals("Erro: Operador aritmético esperado.", e.getMessage());
        assertEquals(10, e.pos);
        e = assertThrows(ExpressaoException.class, () -> inter.resolver("se(resultado; 1; 2)"));
        assertEquals("Erro: Operador relacional esperado.", e.getMessage());
        e = assertThrows(ExpressaoException.class, () -> inter.resolver("numero(resultado \"0,00\")"));
        assertTrue(e.getMessage().contains("\";\" esperado"));
        assertThrows(ExpressaoException.class, () -> inter.resolver("(resultado + 1"));
    }

    @Test
    void datasDoBancoComparamEmOrdem() {
        inter.setCampos(new Object[]{"coleta", Timestamp.valueOf("2024-01-15 08:00:00"),
            "entrega", Timestamp.valueOf("2024-02-01 10:00:00")});
        assertEquals("depois", inter.resolver("se(entrega > coleta; \"depois\"; \"antes\")"));
        assertEquals("antes", inter.resolver("se(entrega <= coleta; \"depois\"; \"antes\")"));
    }

    @Test
    void expressaoIniciadaPorOperadorLancaExcecao() {
        ExpressaoException e = assertThrows(ExpressaoException.class, () -> inter.resolver("- 5"));
        assertEquals("Campo, Texto, Número, Função ou '(' esperado", e.getMessage());
        assertEquals(0, e.pos);
    }

    @Test
    void identificadoresListamSoCampos() {
        // media() usa o campo; os argumentos de caracter() e caracteresc() sao literais
        Sintatico s = new Sintatico();
        s.analisar("media(valor) + caracter(27) + caracteresc(\"E\")");
        assertEquals(List.of("valor"), s.getIdentificadores());
    }
}
