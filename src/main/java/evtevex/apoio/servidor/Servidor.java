/*
 * Reads startup options from the command line, falling back to values stored in ParametrosLocais,
 * and starts the support-lab RMI server. main checks each required setting in a fixed order and
 * returns without starting anything when one is missing. It saves command-line values into the
 * local parameters and fills the static fields log, imagemSuporte and enviarParcial. Only then
 * does it build the database URL and create a Servidor. The constructor loads the general
 * parameters and passes those static fields to ServidorImpl, so they must be set before it runs.
 */
package evtevex.apoio.servidor;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Date;

/**
 *
 * Esta classe le os parametros de inicializacao e registra o servidor
 * de apoio (ServidorImpl) no registro RMI.
 */
public class Servidor {

    /**
     * Open only when -log is given and the file could be created. It stays null otherwise, and
     * ServidorImpl then receives null.
     */
    private static BufferedWriter log = null;
    /**
     * Path given with -img. It stays empty when the option is absent or has no non-empty value
     * after it.
     */
    private static String imagemSuporte = "";
    private static boolean enviarParcial = false;

    /**
     * Runs only from main, after the database URL and the static options are set, because
     * registraServidor reads them.
     */
    public Servidor() {
        ParametrosGerais.carregaParametros();
        registraServidor();
    }

    /**
     * Starts from the stored values, so an option left out keeps its last saved value. A valid
     * option overwrites the stored value and saves it right away, so it also applies to later
     * starts.
     */
    public static void main(String[] args) {
        String banco = ParametrosLocais.getParametro("caminhoBanco");
        Variaveis.login = ParametrosLocais.getParametro("usuarioPadraoRMI");
        Variaveis.codigoEstacao = ParametrosLocais.getParametro("estacaoPadraoRMI");
        int pos = -1;
        // Help takes precedence: if it is asked for, no other option is processed and the server
        // is not started.
        if (Funcoes.procuraArg(args, "-help") >= 0 || Funcoes.procuraArg(args, "--help") >= 0) {
            mostrarHelp();
        } else {
            if (Funcoes.procuraArg(args, "-verao") >= 0) {
                Funcoes.configurarHorarioVerao(true);
            }

            // The -ip value is taken only if an argument follows the flag and Funcoes.verificaIP
            // accepts it. Otherwise the stored path is used. If none is stored, the method prints
            // a message and stops.
            if ((pos = Funcoes.procuraArg(args, "-ip")) >= 0 && args.length > (pos + 1) && Funcoes.verificaIP(args[pos + 1])) {
                ParametrosLocais.setParametro("caminhoBanco", args[pos + 1]);
                ParametrosLocais.salvaParametros();
                banco = args[pos + 1];
            } else {
                if (banco == null) {
                    System.out.println("Caminho do banco de dados não localizado"
                            + "\n utilize "
                            + "\n -ip [ip servidor] para atualizar o banco de dados");
                    return;
                }
            }

            // Same pattern as -ip: a non-empty value after -usuario replaces and saves the login,
            // and otherwise a stored login is required.
            if ((pos = Funcoes.procuraArg(args, "-usuario")) >= 0 && args.length > (pos + 1) && !Funcoes.textoVazio(args[pos + 1])) {
                ParametrosLocais.setParametro("usuarioPadraoRMI", args[pos + 1]);
                ParametrosLocais.salvaParametros();

                Variaveis.login = args[pos + 1];
            } else {
                if (Variaveis.login == null || Funcoes.textoVazio(Variaveis.login)) {
                    System.out.println("Usuário padrão não localizado"
                            + "\n utilize "
                            + "\n -usuario [login] para atualizar o sistema com o usuário padrão");
                    return;
                }
            }

            // The station code is accepted only when Funcoes.isNumeric accepts it. A non-numeric
            // value falls back to the stored code.
            if ((pos = Funcoes.procuraArg(args, "-estacao")) >= 0 && args.length > (pos + 1) && Funcoes.isNumeric(args[pos + 1])) {
                ParametrosLocais.setParametro("estacaoPadraoRMI", args[pos + 1]);
                ParametrosLocais.salvaParametros();

                Variaveis.codigoEstacao = args[pos + 1];
            } else {
                if (Variaveis.codigoEstacao == null || Funcoes.textoVazio(Variaveis.codigoEstacao)) {
                    System.out.println("Código da estação não informado"
                            + "\n utilize "
                            + "\n -estacao [código] para atualizar o banco de dados");
                    return;
                }
            }

            // The doctor settings are only saved to ParametrosLocais, not copied into Variaveis,
            // so other code must read them from there.
            if ((pos = Funcoes.procuraArg(args, "-medicoCrm")) >= 0 && args.length > (pos + 1) && !Funcoes.textoVazio(args[pos + 1])) {
                ParametrosLocais.setParametro("medicoCrmPadraoRMI", args[pos + 1]);
                ParametrosLocais.salvaParametros();
            } else {
                if (ParametrosLocais.getParametro("medicoCrmPadraoRMI") == null
                        || Funcoes.textoVazio(ParametrosLocais.getParametro("medicoCrmPadraoRMI"))) {
                    System.out.println("Médico padrão não localizado"
                            + "\n utilize "
                            + "\n -medicoCrm [CRM] para atualizar o sistema com o médico padrão");
                    return;
                }
            }

            if ((pos = Funcoes.procuraArg(args, "-medicoUF")) >= 0 && args.length > (pos + 1) && !Funcoes.textoVazio(args[pos + 1])) {
                ParametrosLocais.setParametro("medicoUFPadraoRMI", args[pos + 1]);
                ParametrosLocais.salvaParametros();
            } else {
                if (ParametrosLocais.getParametro("medicoUFPadraoRMI") == null
                        || Funcoes.textoVazio(ParametrosLocais.getParametro("medicoCrmPadraoRMI"))) {
                    System.out.println("Estado do médico padrão não localizado"
                            + "\n utilize "
                            + "\n -medicoUF [UF] para atualizar o sistema com o estado do médico padrão");
                    return;
                }
            }

            if ((pos = Funcoes.procuraArg(args, "-medicoConselho")) >= 0 && args.length > (pos + 1) && !Funcoes.textoVazio(args[pos + 1])) {
                ParametrosLocais.setParametro("medicoConselhoPadraoRMI", args[pos + 1]);
                ParametrosLocais.salvaParametros();
            } else {
                if (ParametrosLocais.getParametro("medicoConselhoPadraoRMI") == null
                        || Funcoes.textoVazio(ParametrosLocais.getParametro("medicoCrmPadraoRMI"))) {
                    System.out.println("Conselho do médico padrão não localizado"
                            + "\n utilize "
                            + "\n -medicoConselho [Conselho] para atualizar o sistema com o conselho do médico padrão");
                    return;
                }
            }

            // FileWriter without the append flag truncates the log at every start. An IOException
            // leaves log null and the server continues without a log.
            if (Funcoes.procuraArg(args, "-log") >= 0) {
                try {
                    log = new BufferedWriter(new FileWriter("/var/log/ServidorApoioEvtevex.log"));
                    log.write("Servidor iniciado em " + Funcoes.formataData(new Date()) + " as " + Funcoes.formataHora(new Date(), true) + "\n");
                    log.write("Aguardando conexoes...\n");
                    log.flush();
                } catch (IOException e) {
                    log = null;
                }
            }

            if ((pos = Funcoes.procuraArg(args, "-img")) >= 0 && args.length > (pos + 1) && !Funcoes.textoVazio(args[pos + 1])) {
                imagemSuporte = args[pos + 1];
            }

            if (Funcoes.procuraArg(args, "-parcial") >= 0) {
                enviarParcial = true;
            }

            Variaveis.caminhoBanco = "jdbc:postgresql://" + banco + "/evtevex";
            new Servidor();
        }
    }

    /**
     * Only prints the option list. It changes no parameter, and main ends after calling it.
     */
    private static void mostrarHelp() {
        System.out.println("Servidor de conexoes para laboratorios de apoio para o Sistema Evtevex");
        System.out.println("Opcoes:");
        System.out.println("\t-help\n\tMostra a ajuda com os parametros disponiveis\n");
        System.out.println("\t--help\n\tMostra a ajuda com os parametros disponiveis\n");
        System.out.println("\t-ip [endereco ip]\n\tIndica ao servidor o caminho (ip) onde esta localizado o banco de dados do Evtevex"
                + "\n\tParametro obrigatorio\n");
        System.out.println("\t-usuario [login]\n\tDefine para o servidor qual o usuario sera utilizado para a gravacao das requisicoes"
                + "\n\tParametro obrigatorio\n");
        System.out.println("\t-estacao [codigo]\n\tDefine para o servidor o codigo de identificacao da estacao que vai gravar as requisicoes"
                + "\n\tParametro obrigatorio\n");
        System.out.println("\t-medicoCrm [crm] \n\tDefine o codigo CRM padrao do medico para ser incluido nas requisicoes"
                + "\n\tParametro obrigatorio\n");
        System.out.println("\t-medicoUF [UF]\n\tDefine o estado (UF) padrao do medico para ser incluido nas requisicoes"
                + "\n\tParametro obrigatorio\n");
        System.out.println("\t-medicoConselho [conselho]\n\tDefine o conselho padrao do medico para ser incluido nas requisicoes"
                + "\n\tParametro obrigatorio\n");
        System.out.println("\t-log\n\tGrava um log das conexoes realizadas por laboratorios de apoio");
        System.out.println("\t-verao\n\tInforma ao servidor que o TimeZone padrao sera alterado para contemplar o horario de verao");
        System.out.println("\t-img [arquivo swf]\n\tDefine a imagem do suporte que será enviada para os clientes");
        System.out.println("\t-parcial\n\tIndica ao cliente do apoio que o servidor vai enviar resultados salvos parcialmente");
    }

    /**
     * Installs an RMISecurityManager only if none is set yet. It then creates a registry inside
     * this JVM on port 4445 and binds the implementation under "servidorApoio". rebind replaces
     * any existing object with that name in the new registry.
     */
    private void registraServidor() {
        try {
            if (System.getSecurityManager() == null) {
                System.setSecurityManager(new RMISecurityManager());
            }

            ServidorImpl server = new ServidorImpl(log, imagemSuporte, enviarParcial);
            // createRegistry fails if the port is already in use. The exception is only printed,
            // so main returns normally without a running server.
            Registry registro = LocateRegistry.createRegistry(4445);

            String nomeServidor = "servidorApoio";
            registro.rebind(nomeServidor, server);
            System.out.println("Aguardando conexoes...");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
