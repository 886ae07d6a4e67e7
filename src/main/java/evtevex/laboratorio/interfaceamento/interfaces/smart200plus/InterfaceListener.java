package evtevex.laboratorio.interfaceamento.interfaces.smart200plus;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InterfaceListener
        extends evtevex.laboratorio.interfaceamento.interfaces.smart200.InterfaceListener {


  public InterfaceListener()
  {
    super();

    RecordParser record = new RecordParser();
    record.setInterfaceASTMListener(this);
    super.setASTMRecordParser(record);
  }

  private String getTerminationRecord()
  {
    StringBuilder record = new StringBuilder("");
    record.append('\r');

    return record.toString();
  }

  /**
   * Gera um recordo de pedido de exame.
   *
   * @param order_sequence Sequencia do recordo de pedido de exame.
   * @param sampleId       Numero da amostra.
   * @param sampleTray     Numero da gaveta.
   * @param samplePos      Numero da posição.
   * @param codBarra       Codigo de barras do material.
   * @param alternativos   Exames pedidos.
   * @param prioridade     Prioridade do pedido.
   * @param tipoAmostra    Tipo da amostra.
   * @param reportType     Tipo de relatório.
   * @return Recorde de pedido de exame.
   */
  @Override
  protected String getOrderRecord(int order_sequence, String sampleId, String sampleTray, String samplePos, 
          String codBarra, ExameMaterial[] alternativos, String prioridade, String tipoAmostra, String reportType)
  {
    StringBuilder record = new StringBuilder("");


    //Field 01: o numero sequencial
    record.append(order_sequence).append("|");
    //Field 02: numero da amostra
    record.append(sampleId).append("^");
    //Field 02.1: numero da gaveta
    record.append(sampleTray).append("^");
    //Field 02.2: numero da posição
    record.append(samplePos).append("|");
    //Field 03: material do paciente
    record.append(codBarra).append("|");
    //Field 04: Universal test
    if (alternativos != null && alternativos[0] != null)
    {
      for (int i=0; i < alternativos.length; i++)
      {
        if (alternativos[i] != null)
        {
          record.append(i);
          record.append("^");
          record.append(alternativos[i].getNomeExame()).append("^");
        }
      }
    }
    record.append("|");
    //Field 05: prioridade do pedido
    record.append(prioridade).append("|");
    //Field 06: data e hora requisitada [data da amostra]
    record.append(getCurrentMoment()).append("|");
    //Field 07: colheita
    record.append(getCurrentMoment()).append("|");
    //Field 08: field vazio
    record.append(StringUtil.repeteCaractere('|', 7));
    //Field 09: tipo de amostra
    record.append(tipoAmostra).append("|");
    //Field 10: field vazio
    record.append(StringUtil.repeteCaractere('|', 9));
    //Field 11: forma de cobrança e dados da relatorio
    record.append(reportType).append("|");
    //Fields 12, 13, 14 e 15: campos vazios
    record.append(StringUtil.repeteCaractere('|', 4));

    record.append('\r');

    return record.toString();
  }

  public static String getCurrentMoment()
  {
    return new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
  }

  /**
   * Gera um recordo de paciente.
   *
   * @param patient_sequence
   * @param patient_id
   * @param pac_nome
   * @param pac_nome2
   * @param pac_nome3
   * @param pac_sexo
   * @param dataNasc
   * @return O recorde de paciente.
   */
  @Override
  protected String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_nome2, String pac_nome3, String pac_sexo, Date dataNasc)
  {
    StringBuilder record = new StringBuilder("");

    //Identificador sequencial de paciente
    record.append(patient_sequence).append("|");
    //Field2- Prontuario do paciente
    record.append(patient_id == null ? "" : patient_id);
    //Field3-Nao definido
    record.append("||");
    //Field 4 -Nome pacienti ^Sobrenome^Apelido
    record.append(pac_nome.trim()).append("^").append(pac_nome2.trim()).append("^").append(pac_nome3.trim()).append("||");
    //Field 5 Data de nascimento do paciente
    record.append(dataNasc == null ? "" : Funcoes.formataData("", dataNasc)).append("|");
    //Field 6 Sexo paciente
    record.append(pac_sexo).append("||||||||||||||||||||||||||");

    record.append('\r');

    return record.toString();
  }

  @Override
  public Map<Integer, String> parseResultTestIDField(String test_id_field)
  {
    try
    {
      StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 5, '^', 0);
      Map<Integer, String> components = new HashMap<Integer, String>();
      String[] tokens = temp.toString().split("\\^", -1); //a expressao -1 permite que campos vazios sejam tambem considerados.
      components.put(TEST_ID, tokens[0]);
      components.put(TEST_NAME, tokens[3]);
      components.put(TEST_TYPE, tokens[2]);
      components.put(TEST_ITEM_NUMBER, tokens[1]);
      components.put(TEST_ITEM_NAME, tokens[4]);
      components.put(TEST_DILUTION, tokens[5]);

      return components;
    } catch (Exception ex)
    {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse de Test ID Field (Result Frame)");
    }
    return null;
  }

  /**
   * Evento de recebimento de dados pela porta de comunicação.
   */
  @Override
  public void dataChanged()
  {
    try
    {
      String message = getPortaCOM().getInputString();
      if (message.length() >= 2 && message.equals(String.valueOf((char) 5)
              + String.valueOf((char) 0)))
      {
        getPortaCOM().write(String.valueOf((char) 6));
      } else
      {
        if (message.length() >= 1 && message.equals(String.valueOf((char) 5)))
        {
          getPortaCOM().write(String.valueOf((char) 6));
        }
      }
      message = getPortaCOM().removeInputString(getMsgEnd());
      if (!message.equals(""))
      {
        String retorno = parse(message);

        getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf((char) 21) : String.valueOf((char) 6));//envia NACK ou ACK

        if (isRX())
        {
          aguardarProximoFrame(); //ainda ha mais frames pra receber. vamos dar um tempo pro proximo ser recebido!
        }
      } else
      {
        //So entra aqui quando ainda nao foi recebida a mensagem completa.
        if (isRX())
        {
          aguardarProximoFrame(); //ainda ha mais frames pra receber. vamos dar um tempo pro proximo ser recebido!
        }
      }
    } catch (Exception ex)
    {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
      fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
      try
      {
        Conexao.anulaSQL();
      } catch (SQLException e) { }
    }
  }

  /**
   * Faz o parsing da informação enviada pelo equipamento.
   *
   * @param mensagem Informação enviada pelo equipamento.
   */
  @Override
  public String parse(String mensagem)
  {
    try
    {
      String checksum_part = null;
      String termination_part = null;

      int stx_index = mensagem.indexOf(getMsgStart());
      if (stx_index < 0 || mensagem.length() <= 5)
      {
        return "Erro no bloco enviado pelo equipamento";
      } else
      {
        if (stx_index > 0)
        {
          mensagem = mensagem.substring(stx_index);
        } else if (stx_index < 0) //se nao encontrou o msgStart, aborta.
        {
          return "Erro no bloco enviado pelo equipamento";
        }
      }

      mensagem = mensagem.substring(1, mensagem.length() - 2); //retira o caractere inicial. Fica somente o Frame.

      checksum_part = mensagem.substring(mensagem.length() - 2); //retira o CRC (2 últimos). Fica somente o Frame.
      termination_part = mensagem.substring(mensagem.length() - 3, mensagem.length() - 2); //retira o último caractere de controle. Isso garante que, mesmo que o recordo esteja certo, que ele estara no formato correto para a analise.

      mensagem = mensagem.substring(0, mensagem.length() - 2); //retira o em CRC (2 últimos). Fica somente o Frame.

      if (checkCRC(mensagem, checksum_part))
      {
        if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size())
        { //nao é o último recordo, portanto nao insere ainda na lista rx_list
          String anterior = rx_list.get(rx_list.getUltimoInserido());
          mensagem = anterior.substring(0, anterior.length() - 1) + mensagem.substring(1);
          rx_list.remove(rx_list.getUltimoInserido());
        }
        middleFrame = false;
        rx_list.add(mensagem);

        if (termination_part.equalsIgnoreCase(getMiddleFrameEnd()))
        {
          middleFrame = true;
          return "";
        }

        rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);

        while (!rx_list.isEmpty())
        {
          String s = rx_list.remove(0);

          int i = 0, index = 0;
          while (i < s.length())
          {
            index = s.indexOf("\r", i + 1);
            if (index == -1)
            {
              break;
            }
            String sub = s.substring(i, index);
            recordParser.recordFound(sub.trim());

            i = index;
          }
        }
        
        Conexao.arquivaSQL();
        RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);

        return "";
      }
      rx_list.clear();
      return "Erro ao receber bloco de dados: CRC incompatível!";
    } catch (Exception ex)
    {
      ex.printStackTrace();
      ErrorLogger.mostraMensagem(null, ex.toString(),
              ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
      rx_list.clear();
      interromperTimer();
      setIdle();
      try
      {
        Conexao.anulaSQL();
        return "Erro ao analisar dados recebidos do equipamento.";
      } catch (SQLException e)
      {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                "AbstractASTMInterfaceamento: exceção SQL em parse");
        return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
      }
    }
  }

  @Override
  public void teste()
  {
    parse(equipamento.arruma(""));
    parse(equipamento.arruma(""));
    parse(equipamento.arruma(""));
  }
}
