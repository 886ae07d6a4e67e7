package evtevex.laboratorio.interfaceamento.interfaces.bc5500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocket;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.padroes.socket.InterfaceSocketListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends InterfaceSocketListener
  {
  private String NOME_EXAME = "HEMOG";

  @Override
  public void dataChangedInput()
  {
    Runnable run = new Runnable()
      {
      @Override
      public void run()
      {
        try
        {
          String message = ((PortaSocket)getPortaCOM()).getStringInput();

          // ACK
          ((PortaSocket)getPortaCOM()).writeInput(String.valueOf('\u0006'));
          
          // ENQ ... STX ... LF
          int idxENQ = message.indexOf(String.valueOf('\u0005'));
          if (message != null && idxENQ >= 0 && message.indexOf(String.valueOf('\u0002'), idxENQ) >= 0)
          {
            int idxLF = message.lastIndexOf(String.valueOf('\n'));
            if (!message.equals("") && idxENQ >= 0 && idxLF >= 0 && idxENQ < idxLF)
            {
              String tst = message.substring(idxENQ + 1, idxLF);
              message = ((PortaSocket)getPortaCOM()).removeStringInput(idxLF);
              parse(tst);
              ((PortaSocket)getPortaCOM()).writeInput(String.valueOf('\u0006'));
              if(isRX())
              {
              }
            }
          }
        }
        catch(Exception ex)
        {
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
          fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
          try { Conexao.anulaSQL(); } catch(SQLException e) { }
        }
      }
    };
    SwingUtilities.invokeLater(run);
  }

  @Override
  public void dataChangedOutput()
  {
    Runnable run = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          String message = ((PortaSocket)getPortaCOM()).getStringOutput();
          System.out.println(message);
        }
        catch(Exception ex)
        {
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
          fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
          try { Conexao.anulaSQL(); } catch(SQLException e) { }
        }
      }
    };
    SwingUtilities.invokeLater(run);
  }

  @Override
  public void handShakeCharReceivedInput(char c)
  {
  }

  @Override
  public void handShakeCharReceivedOutput(char c)
  {
  }
  
  // SEND/RECEIVE DATA

  public static final char BS  = 0x08;        // 08 <Backspace>
  public static final char FF  = 0x0C;        // 12 <Form Feed>
  public static final char DLE = 0x10;    // 16 <Data Link Escape>

  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
  String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo,
  String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
  {
    Statement st = null;
    try
    {
      st = Conexao.getStatement();
      atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames, mco_codigo, int_codigo, null, (acao.equals("N") ? 1 : 3));
      
      StringBuilder message = new StringBuilder();
      message.append('\u0005'); // ENQ
      message.append("CMD");
      
      message.append('\u0003'); // ETX
      
      message.append("CTMR");
      
      message.append(FF);
      message.append("SampleID");
      message.append('\u0016'); // SYN
      
      message.append(Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial()));
      message.append(Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao()));
      message.append(Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo()));
      
      message.append(BS);
      message.append('\u0004'); // EOT
      message.append('\n');
      
      ((PortaSocket)getPortaCOM()).writeOutput(message.toString());
      Conexao.arquivaSQL();

      fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
      return "Enviando requisição de " + pac_nome;
    }
    catch(Exception ex)
    {
      ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
    }
    finally
    {
      Conexao.fecharStatement(st);
    }
    return null;
  }

  @Override
  public String getMsgEnd()
  {
    return String.valueOf('\r');
  }

  @Override
  public String getMsgStart()
  {
    return String.valueOf('\u0005');
  }
  
  @Override
  public String parse(String message)
  {
    // INICIO PARSE
    if (Funcoes.textoVazio(message))
      return "Erro: mensagem com tamanho inválido foi recebida";

    String tipoMsg = message.substring(0, message.indexOf(String.valueOf('\u0003')));
    if(tipoMsg.equalsIgnoreCase("CTR"))
    {
      // recebendo resultados
      Map<String, Object> hemograma = new HashMap<String, Object>();
      String req_codigo = "";
      
      message = message.substring(message.indexOf(String.valueOf('\u0003')) + 1);

      String[] fields = message.split(String.valueOf('\u0004'));
      for(String s : fields)
      {
        int idxFF = s.indexOf(String.valueOf(FF));
        if (idxFF >= 1)
        {
          String campo = s.substring(0, idxFF);
          s = s.substring(idxFF + 1);

          if(campo.equalsIgnoreCase("PatInfo"))
          {
            req_codigo = s;

            String[] f = req_codigo.split(String.valueOf(BS));
            for(String f1 : f)
            {
              int idxSYN = f1.indexOf(String.valueOf('\u0016'));
              String field = f1.substring(0, idxSYN);
              String result = f1.substring(idxSYN + 1);
              
              if(field.equalsIgnoreCase("SampleID"))
              {
                req_codigo = result;
                break;
              }
            }
          }
          else
          {
            String[] v = s.split(String.valueOf(BS));
            for(String s1 : v)
            {
              int idxSYN = s1.indexOf(String.valueOf('\u0016'));
              if(idxSYN > 0)
              {
                String field = s1.substring(0, idxSYN);
                if(field.equalsIgnoreCase("Val"))
                {
                  String result = s1.substring(idxSYN + 1);

                  if(campo.equalsIgnoreCase("WBC"))
                    hemograma.put("leucocitos", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Neu#"))
                    hemograma.put("neutrofilo_contagem", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Lymph#"))
                    hemograma.put("linfocitos_tipicos_contagem", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Mon#"))
                    hemograma.put("monocitos_contagem", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Eos#"))
                    hemograma.put("eosinofilos_contagem", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Bas#"))
                    hemograma.put("basofilos_contagem", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Neu%"))
                    hemograma.put("neutrofilo_percentual", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Lymph%"))
                    hemograma.put("linfocitos_tipicos_percentual", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Mon%"))
                    hemograma.put("monocitos_percentual", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Eos%"))
                    hemograma.put("eosinofilos_percentual", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("Bas%"))
                    hemograma.put("basofilos_percentual", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("PDW"))
                    hemograma.put("pdw", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("PCT"))
                    hemograma.put("pct", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("PLT"))
                    hemograma.put("plaquetas", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("MPV"))
                    hemograma.put("vpm", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("MCV"))
                    hemograma.put("vcm", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("MCHC"))
                    hemograma.put("chcm", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("MCH"))
                    hemograma.put("hcm", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("HCT"))
                    hemograma.put("hct", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("RDW-CV"))
                    hemograma.put("rdw_cv", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("RDW-SD"))
                    hemograma.put("rdw_sd", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("RBC"))
                    hemograma.put("hemacias", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("HGB"))
                    hemograma.put("hgb", result.replaceFirst("\\.", ","));   
                  else if(campo.equalsIgnoreCase("ALY#"))
                    hemograma.put("linfocitos_atipicos_contagem", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("ALY%"))
                    hemograma.put("linfocitos_atipicos_percentual", result.replaceFirst("\\.", ","));
                  else if(campo.equalsIgnoreCase("ALY#"))
                    hemograma.put("linfocitos_atipicos_contagem", result.replaceFirst("\\.", ","));
                }
              }
            }
          }
        }
      }

      // INICIO DA INSERCAO DOS RESULTADOS NO BANCO

      try
      {
        Long.parseLong(req_codigo);
      }
      catch(Exception ex)
      {
        fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + req_codigo);
        return null;
      }

      Statement st = Conexao.getStatement();
      Statement st2 = Conexao.getStatement();
      if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
      {
        Conexao.fecharStatement(st, st2);
        fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + req_codigo);
        return null;
      }
      try
      {

        // PEGA OS DADOS DOS PARAMETROS RECEBIDOS
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
        String mco_codigo = BDUtil.getExmCodigoMaterial(fil_codigo, int_codigo, req_codigo, rec_codigo);
        
        if(int_codigo == null)
        {
          int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, NOME_EXAME, mco_codigo, rec_codigo);
          StringBuilder s = new StringBuilder();
          s.append("Não foi possível encontrar o exame! O exame encontra-se ");
          if(situacao == 8)
            s.append("exportado!");
          else
            s.append("sem situação!");
          s.append("(").append(req_codigo).append(")");
          fireExcecaoEncontrada(s.toString());
          return null;
        }
        
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
        for(BDExame exame : exames)
        {
          atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(),
          exame.getExame(), exame.getMaterial(), int_codigo, hemograma);
          Conexao.arquivaSQL();
        }
        return "";
      }
      catch(Exception ex)
      {
        ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
        try { Conexao.anulaSQL(); }
        catch(SQLException e)
        {
          ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
          return "Erro ao inserir resultados recebidos ao banco de dados";
        }
        return "Erro ao inserir resultados recebidos ao banco de dados";
      }
      finally
      {
        Conexao.fecharStatement(st, st2);
      }
    }
    return "";
  }

  private void addListaRecebimento(String message)
  {
    threadRecebimento.addListaRecebimento(message);
    restartThreadRecebimento();
  }
  
  private void restartThreadRecebimento()
  {
    if(threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive())
    {
      // uma thread encerrada nao pode ser reiniciada; cria outra com as mensagens pendentes
      if (threadRecebimento != null && !threadRecebimento.isAlive())
      {
        ArrayList<String> lista = threadRecebimento.getListaRecebimento();
        threadRecebimento = new ThreadRecebimento();
        threadRecebimento.addListaRecebimentos(lista);
      }
      if(threadRecebimento != null)
        threadRecebimento.start();
    }
  }

  private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
  class ThreadRecebimento extends Thread
  {
      private ArrayList<String> listaRecebimento = new ArrayList<String>();
      public ArrayList<String> getListaRecebimento()
      {
        return listaRecebimento;
      }
      public void addListaRecebimento(String message)
      {
        listaRecebimento.add(message);
      }
      public void addListaRecebimentos(ArrayList<String> messages)
      {
        listaRecebimento.addAll(messages);
      }
      @Override
      public void run()
      {
        try
        {
          while(listaRecebimento.size() > 0)
          {
            String message = listaRecebimento.remove(0);

            String resultado = parse(message);
            if(resultado != null)
              fireMensagemEnviada(resultado, 0, 10000);
            sleep(450);
          }
        }
        catch(InterruptedException e)
        {
          e.printStackTrace();
        }
      }
  }
}
