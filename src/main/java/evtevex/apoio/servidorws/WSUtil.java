package evtevex.apoio.servidorws;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.File;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Constantes e rotinas comuns do servidor webservice do Evtevex Apoio (WSServidor, WSCliente, Acoes).
 */
public class WSUtil {

    /**
     * Chaves do ParametroSet trocado entre cliente e servidor.
     */
    public enum Chaves {
        ACAO, PARAMETROS, RESULTADO, MENSAGEM
    }

    /**
     * Resultado da execução de uma ação no servidor.
     */
    public enum Resultados {
        SUCESSO, ERRO
    }

    /**
     * Carrega o arquivo de parâmetros locais do servidor. Quando ele não existe, grava os valores
     * padrão, com o banco inicial informado.
     */
    public static void carregaParametrosLocais(String nomeArquivo, String caminhoBancoInicial, Logger logger) {
        File arquivo = new File(nomeArquivo);
        if (arquivo.exists()) {
            ParametrosLocais.carregaParametros(nomeArquivo);
        }
        else {
            logger.log(Level.INFO, "Criando o arquivo de parâmetros locais " + nomeArquivo);
            ParametrosLocais.setParametro("caminhoBanco", caminhoBancoInicial);
            ParametrosLocais.setParametro("usuarioPadraoRMI", "admin");
            ParametrosLocais.setParametro("estacaoPadraoRMI", "1");
            ParametrosLocais.setParametro("medicoCrmPadraoRMI", "1");
            ParametrosLocais.setParametro("medicoUFPadraoRMI", "PR");
            ParametrosLocais.setParametro("medicoConselhoPadraoRMI", "CRM");
            ParametrosLocais.setParametro("enviaExameParcial", "false");
            ParametrosLocais.setParametro("filialPadrao", "1");
            ParametrosLocais.salvaParametros(nomeArquivo);
        }
        if (ParametrosLocais.getParametro("caminhoBanco") == null || ParametrosLocais.getParametro("caminhoBanco").trim().isEmpty()) {
            ParametrosLocais.setParametro("caminhoBanco", caminhoBancoInicial);
        }
        if (ParametrosLocais.getParametro("enviaExameParcial") == null || ParametrosLocais.getParametro("enviaExameParcial").trim().isEmpty()) {
            ParametrosLocais.setParametro("enviaExameParcial", "false");
        }
        Variaveis.caminhoBanco = ParametrosLocais.getParametro("caminhoBanco");
        Variaveis.login = ParametrosLocais.getParametro("usuarioPadraoRMI");
        Variaveis.codigoEstacao = ParametrosLocais.getParametro("estacaoPadraoRMI");
    }

    /**
     * Carrega a tabela parametros pela conexão do servidor.
     */
    public static void carregaParametrosGerais(Conexao conexao) {
        Statement st = conexao.getStatement();
        try {
            ParametrosGerais.carregaParametros(st);
        }
        finally {
            conexao.fecharStatement(st);
        }
    }

    /**
     * Formato do layout (elm_formato) no texto enviado ao laboratório apoiado.
     */
    public static String getFormatoParaExportacao(String formato) throws XMLStringBuilderException {
        return DialogoConfigurador.getAtributosParaExportacao(formato, true);
    }
}
