package evtevex.comum;

import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;

import java.io.File;
import java.util.ArrayList;

import org.tempuri.TExames;

/**
 * Estado compartilhado do sistema em execução (estação, filial, usuário, banco).
 * A inicialização estática não pode usar ParametrosLocais nem Conexao: os valores são
 * atribuídos na partida (Laboratorio, ValidaEstacao, login) e pelos servidores.
 */
public class Variaveis {

    // banco de dados e arquivo de parâmetros locais
    public static String caminhoProperties = "";
    public static String caminhoBanco = "";
    public static String ipBanco = "";
    public static boolean openPdfCorreto = false;

    // estação (tabela estacoes)
    public static String codigoEstacao = "";
    public static String nomeEstacao = "";
    public static boolean estacaoExportaWeb = false;
    public static boolean estacaoExportaFiliais = false;
    public static boolean estacaoExportaIntegracao = false;
    public static boolean estacaoExportaEmail = false;
    public static boolean estacaoExportaAplicativo = false;
    public static String estacaoPathIntegracao = "";
    // em milissegundos
    public static int estacaoTempoIntegracao = 300 * 1000;
    public static int estacaoTimeoutIntegracao = 1800 * 1000;
    // -1: estação sem filial de integração
    public static int estacaoFilialIntegracao = -1;
    public static int estacaoTamanhoIntegracao = 512;
    // em KB
    public static int tamanhoMensagemWeb = 1024;

    // filial padrão
    public static String filialPadrao = "";
    public static String descricaoFilialPadrao = "";
    public static String tipoFilialPadrao = "C";
    public static boolean integrarDadosEntreFiliais = false;
    public static String codigoBaseWeb = "";
    public static boolean exportarWebFilial = false;
    public static boolean baseWebAgrupada = false;
    public static ArrayList<Integer> filiaisPermitidas = new ArrayList<Integer>();

    // usuário logado
    public static String login = "";
    public static String nomeUsuario = "";

    // exportações em andamento
    public static boolean exportandoParaWeb = false;
    public static boolean exportandoInterface = false;

    // interfaceamento: configurações locais e a tela aberta
    public static ArrayList<ConfiguracaoSerial> equipamentos = new ArrayList<ConfiguracaoSerial>();
    public static AbstractInterfaceamento equip = null;

    // senha do painel de senhas em atendimento (nunca nula)
    public static SenhaGeradaDTO retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();

    // último diretório escolhido nos diálogos de arquivo
    public static File ultimoDiretorioDialogo = null;

    // exames do IDS Saúde, buscados uma vez no web service
    public static TExames[] listaExamesIDS = null;

    // endereço do servidor de aplicativo (http(s)://host:porta), argumento -servidoraplicativo
    private static String enderecoServidorAplicativo = null;

    public static void setEnderecoServidorAplicativo(String endereco) {
        enderecoServidorAplicativo = endereco;
    }

    public static String getEnderecoServidorAplicativo() {
        return enderecoServidorAplicativo;
    }

    public static boolean temServidorAplicativoConfigurado() {
        return enderecoServidorAplicativo != null && enderecoServidorAplicativo.trim().length() > 0;
    }
}
