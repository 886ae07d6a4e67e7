package evtevex.util;

import java.text.ParseException;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Funções de apoio aos componentes de tela (máscaras de digitação)
 */
public class ComponenteUtils {

    private ComponenteUtils() {
    }

    /**
     * Cria a formatação para a máscara ('#' = dígito). Ex.: "###.###.###-##"
     */
    public static DefaultFormatterFactory criaFormatacao(String mascara) throws ParseException {
        return new DefaultFormatterFactory(new MaskFormatter(mascara));
    }

    /**
     * Aplica a máscara de telefone (parâmetro geral) aos campos; máscara vazia não altera os campos
     */
    public static void novaMascaraTelefone(String mascara, TTextField... campos) {
        aplicaMascara(mascara, campos);
    }

    /**
     * Aplica a máscara de CPF ou CNPJ aos campos
     */
    public static void novaMascaraCPF(String mascara, TTextField... campos) {
        aplicaMascara(mascara, campos);
    }

    /**
     * Aplica a máscara do código CBO aos campos
     */
    public static void maskCBO(String mascara, TTextField[] campos) {
        aplicaMascara(mascara, campos);
    }

    private static void aplicaMascara(String mascara, TTextField[] campos) {
        if (Funcoes.textoVazio(mascara) || campos == null) {
            return;
        }
        for (TTextField campo : campos) {
            if (campo == null) {
                continue;
            }
            try {
                campo.setFormatterFactory(criaFormatacao(mascara));
            } catch (ParseException e) {
                // máscara inválida: o campo segue sem formatação
            }
        }
    }
}
