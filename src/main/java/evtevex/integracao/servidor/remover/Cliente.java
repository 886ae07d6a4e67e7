/*
 * Runs the client side of a socket file exchange with a branch server on port 4446: it sends local
 * files, asks for a branch's files, writes received files into the integration directory and
 * imports them into the database in sequence. Server messages arrive through the listener callback
 * mensagemLida. trataMensagem routes each one by its first non-empty tag. The boolean fields are
 * state flags that other code polls. Confirmed uploads are only queued, and they are moved into
 * the "importados" folder when the server answers <podefechar/>, just before the socket closes.
 * conectar must run first, since every sending method does nothing while the socket is null.
 */
package evtevex.integracao.servidor.remover;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Cliente implements SocketFilialListener{

  private SocketFilial socket;
  /**
   * Set by pedirArquivos and cleared when the server's arquivopedido reply arrives or on a forced
   * close.
   */
  private boolean pedindoArquivos = false;
  /**
   * True from <processandoarquivo/> until a finalizadoarquivo marker arrives inside an
   * enviandopedido message.
   */
  private boolean recebendoArquivos = false;
  private boolean importando = false;
  private boolean importouArquivos = false;
  /**
   * When true, the arquivopedido reply still clears pedindoArquivos but skips the database import.
   */
  private boolean naoImportarArquivos = false;
  /**
   * True from fecharCliente until the server answers <podefechar/>.
   */
  private boolean fechando = false;
  private String arquivoComErro = "";
  /**
   * Maps a file name relative to the integration directory to its new name under "importados";
   * filled by servidorRecebeu and emptied on <podefechar/>.
   */
  private HashMap<String, String> arquivosEnviadosParaRenomear = new HashMap<String, String>();

  /**
   * Manual connectivity check against localhost: connect, report the state, ask to close, then
   * exit.
   */
  public static void main(String[] args){   
    try {
      Cliente cliente = new Cliente();
      cliente.conectar("127.0.0.1");
      
      if (cliente.isConectado())
        System.out.println("conectei");
      else
        System.out.println("sem conexao");      
      
      cliente.fecharCliente();
      
      System.exit(0);
    
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void conectar(String ip) throws IOException{
    // The Socket constructor connects at once, so an unreachable server throws IOException before
    // the field is replaced or the listener registered.
    socket = new SocketFilial(new Socket(ip, 4446));
    socket.addSocketFilialListener(this);
  }

  /**
   * Returns true once the file exists and was read, even when no socket is open and nothing was
   * sent; a read or send exception gives false.
   */
  public boolean enviarArquivo(String arquivo){
    boolean retorno = false;
    if (Funcoes.arquivoExiste(arquivo)){
      try {
        String texto = StringUtil.lerArquivoTexto(arquivo);
        if (socket != null){
          StringBuilder buf = new StringBuilder("<enviandoarquivo>");
          // Only the last 16 characters of the path are sent as the name, so a path shorter than
          // 16 characters throws StringIndexOutOfBoundsException, which the catch turns into
          // false.
          buf.append("<nomearquivo>").append(arquivo.substring(arquivo.length() - 16, arquivo.length())).append("</nomearquivo>");
          buf.append("<dadosarquivo>").append(texto).append("</dadosarquivo>");
          buf.append("</enviandoarquivo>");
          socket.escreverMensagem(buf.toString());
        }
        retorno = true;
      } catch (Exception e) {  
        retorno = false;
      }
    }
    return retorno;
  }

  public void pedirArquivos(String filial){
    if (socket != null){
      pedindoArquivos = true;
      StringBuilder buf = new StringBuilder("<pedirarquivos>");      
      buf.append("<codigofilial>").append(filial).append("</codigofilial>");
      buf.append("</pedirarquivos>");
      socket.escreverMensagem(buf.toString());
    }
  }

  /**
   * Only requests closing; the socket itself closes later, when <podefechar/> arrives and the
   * queued renames have been applied.
   */
  public void fecharCliente(){
    if (socket != null){
      fechando = true;
      socket.escreverMensagem("<fechar/>");
    }
  }

  /**
   * Closes immediately without waiting for <podefechar/>, so renames still queued in
   * arquivosEnviadosParaRenomear are not applied.
   */
  public void forcarFecharCliente(){
    if (socket != null){
      fechando = false;
      pedindoArquivos = false;
      recebendoArquivos = false;
      socket.escreverMensagem("<fechar/>");
      socket.fechar();
    }
  }

  public void mensagemLida(SocketFilial socket, String mensagem) throws Exception {
    trataMensagem(socket, mensagem);
  }

  public void socketFechado(SocketFilial socket) {
  }

  public boolean isConectado(){
    return (socket != null && socket.isConnected());
  }

  /**
   * Tags are tested in a fixed order and only the first non-empty match is handled. The
   * arquivopedido and enviandopedido branches receive the whole message rather than the extracted
   * content.
   */
  private void trataMensagem(SocketFilial socket, String mensagem) throws Exception {
    String xml = "";
    if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "arquivorecebido"))){
      servidorRecebeu(xml);
    }
    else if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "arquivopedido"))){
      arquivoPedido(socket, mensagem);
    }
    else if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "enviandopedido"))){
      recebendoArquivo(socket, mensagem);
    }
    else if (mensagem.equalsIgnoreCase("<aguardar/>")){
      try {
        // On <aguardar/> the client waits two seconds and sends <fechar/> again, repeating until
        // the server allows closing; any exception here is ignored.
        Thread.sleep(2000);
        socket.escreverMensagem("<fechar/>");
      } catch (Exception e) {
        
      } 
    }
    else if (mensagem.equalsIgnoreCase("<podefechar/>")){
      fechando = false;
      for(String key : arquivosEnviadosParaRenomear.keySet()){
        File o = new File(Variaveis.estacaoPathIntegracao + key);//arquivo de origem
        File d = new File(Variaveis.estacaoPathIntegracao + "importados" + "/" + arquivosEnviadosParaRenomear.get(key));//arquivo de destino               

        // If the destination already exists, it is first moved aside with a "+ddMMyyHHmmss" suffix
        // so the incoming file does not collide with it.
        if (d.exists() || d.getAbsoluteFile().exists()){
          File d1 = new File(Variaveis.estacaoPathIntegracao + "importados" + "/" + d.getName());
          File renomear = new File(Variaveis.estacaoPathIntegracao + "importados" + "/" + d.getName() + "+" + Funcoes.formataData("ddMMyyHHmmss", new Date()));
          d1.renameTo(renomear);
        }
        
        o.renameTo(d);
        
      }
      // The queue is cleared whatever the renames returned, and the socket closes only after this
      // loop.
      arquivosEnviadosParaRenomear.clear();
      socket.fechar();
    }
  }

  public boolean isFechando(){
    return fechando;
  }

  /**
   * Queues a rename only when both names pass nomeArquivoValido and the origin exists locally; a
   * repeated origin replaces the earlier destination.
   */
  private void servidorRecebeu(String xml){
    if (Funcoes.textoVazio(xml))
      return;

    String arquivoOriginal = StringUtil.getValor(xml, "origem");
    String arquivoDestino = StringUtil.getValor(xml, "destino");
    if (!nomeArquivoValido(arquivoOriginal) || !nomeArquivoValido(arquivoDestino))
      return;
    if (Funcoes.arquivoExiste(Variaveis.estacaoPathIntegracao + arquivoOriginal)){
      arquivosEnviadosParaRenomear.put(arquivoOriginal, arquivoDestino);
    }
  }

  /**
   * The finalizadoarquivo content is the branch code used to look up the import data.
   */
  private void arquivoPedido(SocketFilial socket, String mensagem) throws Exception {
    pedindoArquivos = false;    
    if (!Funcoes.textoVazio(StringUtil.getValor(mensagem, "finalizadoarquivo")) && !naoImportarArquivos)
      integraArquivosRecebidos(StringUtil.getValor(mensagem, "finalizadoarquivo"));
  }

  public void setNaoImportarArquivos(boolean b){
    naoImportarArquivos = b;
  }

  public boolean isPedindoArquivos(){
    return pedindoArquivos;
  }

  public boolean isRecebendoArquivos(){
    return recebendoArquivos;
  }

  public boolean isImportando(){
    return importando;
  }

  public void avisarServidorQueTerminou(String filial){
    if (socket != null){
      socket.escreverMensagem("<exportacaofinalizada><filial>" + filial + "</filial></exportacaofinalizada>");
    }
  }

  /**
   * Handles the three sub-messages carried inside enviandopedido: the start marker, the end marker
   * and a file payload.
   */
  private void recebendoArquivo(SocketFilial socket, String mensagem){
    String xml = "";
    if (mensagem.equals("<processandoarquivo/>")){
      recebendoArquivos = true;
    }
    else
      if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "finalizadoarquivo"))){
        recebendoArquivos = false;
      }
      else if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "enviandoarquivo"))){
        receberArquivo(socket, xml);      
      }
  }

  private void receberArquivo(SocketFilial socket, String xml){
    String nomeArquivo = StringUtil.getValor(xml, "nomearquivo");
    String corpo = StringUtil.getValor(xml, "dadosarquivo");

    // Adds a trailing slash to the shared global path so that the later concatenations here and in
    // the rename loop produce valid paths.
    if (!Variaveis.estacaoPathIntegracao.endsWith("/"))
      Variaveis.estacaoPathIntegracao = Variaveis.estacaoPathIntegracao + "/";

    try {
      // A rejected name is turned into an exception so that it reaches the same error report as a
      // failed write.
      if (!nomeArquivoValido(nomeArquivo))
        throw new IOException(nomeArquivo);
      if (StringUtil.escreverArquivoTexto(Variaveis.estacaoPathIntegracao + nomeArquivo, corpo)){
        String novoArquivo = nomeArquivo;
        // A name ending in "w" is acknowledged and stored with a final "i", e.g. "abc.w" becomes
        // "abc.i"; other names keep the same origin and destination.
        if (novoArquivo.endsWith("w")) //muda o w por i
          novoArquivo = nomeArquivo.substring(0, nomeArquivo.length() - 1) + "i";

        StringBuilder buf = new StringBuilder("<arquivorecebido>");
        buf.append("<origem>").append(nomeArquivo).append("</origem>");
        buf.append("<destino>").append(novoArquivo).append("</destino>");
        buf.append("</arquivorecebido>");
        socket.escreverMensagem(buf.toString());

        //renomeando o arquivo no cliente
        if (Funcoes.arquivoExiste(Variaveis.estacaoPathIntegracao + nomeArquivo)){
          File o = new File(Variaveis.estacaoPathIntegracao + nomeArquivo);//arquivo de origem
          File d = new File(Variaveis.estacaoPathIntegracao + novoArquivo);//arquivo de destino
          o.renameTo(d);          
        }
      }
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel gravar o arquivo " + nomeArquivo, e.getStackTrace());
    }

  }

  /**
   * Imports the received files for one branch. The branch data is looked up first, and a failed
   * lookup ends the method without importing.
   */
  private void integraArquivosRecebidos(String filial) throws Exception{
    importando = true;
    // The import type is the opposite of the configured integration type: "M" selects "F", and any
    // other value selects "M".
    String importarTipo = ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("M") ? "F" : "M";
    DadosIntegracaoFilial d = null;
    Statement st2 = Conexao.getStatement();
    try {
      d = IntegracaoUtil.buscaDadosFilial(st2, filial);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      Conexao.fecharStatement(st2);
    }

    if (d == null){
      importando = false;
      return;
    }

    //pegando os arquivos recebidos
    ArrayList<String> importar = IntegracaoUtil.selecionarArquivosParaImportar(importarTipo, String.valueOf(d.getCodigo()),
                                                                               Variaveis.estacaoPathIntegracao,
                                                                               d.getUltimaIntegracaoRecebida(),
                                                                               false, null,
                                                                               StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
    if (importar.isEmpty()){
      importando = false;
      return;
    }

    boolean sucesso = true;
    // Processing stops at the first file that is out of sequence or unreadable. An exception
    // during processing is rethrown with the file name, leaving the remaining files unprocessed.
    for(String s : importar){
      //valida a sequência e lê o arquivo
      Registro registroArquivo = validaSequencialArquivo(s, d);
      sucesso = (registroArquivo != null);

      Statement st = Conexao.getStatement();
      try {
        if (!sucesso)
          break;

        registroArquivo.getString("versao");
        // Only data held as a Registro array goes through processaVersao100. A file in any other
        // form is passed over but still sets importouArquivos.
        if (registroArquivo.getValor("data") instanceof Registro[]){
          //versão 100
          IntegracaoUtil.processaVersao100((Registro[])registroArquivo.getValor("data"), st, d, registroArquivo.getString("arquivo"), null, null);
        }
        importouArquivos = true;                
      } catch (Exception ex) {
        sucesso = false;
        arquivoComErro = s;
        throw new Exception("Erro ao importar o arquivo " + s + "\n" + ex.getMessage());
      } finally {
        Conexao.fecharStatement(st);
        importando = false;
      }
    }

    importando = false;
  }

  public boolean importouArquivos(){
    return importouArquivos;
  }

  /**
   * Returns the parsed file only when the number in characters 5 to 11 of its name follows the
   * branch's last received integration. For example, with 41 recorded, "0000042" is accepted and
   * "0000043" gives null. A short name or non-digits there throws.
   */
  private Registro validaSequencialArquivo(String arquivo, DadosIntegracaoFilial filial) throws Exception{

    long proximaIntegracao = Long.parseLong(arquivo.substring(5, 12));
    Registro retorno = null;
    if (filial.getUltimaIntegracaoRecebida() != proximaIntegracao - 1)
      return retorno;


    String dir = Variaveis.estacaoPathIntegracao;
    if (!dir.endsWith("/"))
      dir = dir + "/";

    retorno = IntegracaoUtil.arquivoRecebidoParaRegistro(StringUtil.lerArquivoTexto(dir + arquivo), 
                                                         StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
    return retorno;
  }

  /**
   * Accepts relative paths, including subfolders such as "a/b". It rejects null, absolute or
   * rooted paths, any ".." segment and names that cannot form a Path.
   */
  private static boolean nomeArquivoValido(String nome){
    if (nome == null)
      return false;
    try {
      File f = new File(nome);
      Path p = f.toPath();
      if (f.isAbsolute() || p.getRoot() != null)
        return false;
      for (Path parte : p){
        if ("..".equals(parte.toString()))
          return false;
      }
      return true;
    } catch (InvalidPathException e) {
      return false;
    }
  }

  /**
   * Clears importouArquivos and shows the message with no parent window.
   */
  public void erroAoLerMensagem(SocketFilial socket, String mensagem) {
    importouArquivos = false;
    ErrorLogger.mostraMensagem(null, mensagem, null);
  }
  
}
