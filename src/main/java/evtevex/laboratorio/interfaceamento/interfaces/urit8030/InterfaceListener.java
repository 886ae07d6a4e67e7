package evtevex.laboratorio.interfaceamento.interfaces.urit8030;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener
{
	/** POS. DO SID */
	private static final int POSICAO_TUBO_ID = 1;
	
	/** MENSAGEM ACEITA */
	private static final String MENSAGEM_ACEITA = "Message accepted";
         
	
	public InterfaceListener()
	{
		super("");
	}
	
	@Override
	public void setPortaCOM(AbstractPort portaCOM)
	{
		if (portaCOM instanceof PortaSocketServer)
		{
			((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
		}
		super.setPortaCOM(portaCOM);
	}
	
	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03)
	{
		if (ultimaMensagemEnviada == null || ultimaMensagemEnviada.getType() != MessageType.DSR_Q03)
		{
			return;
		}
		
		MessageDsrQ03 dsrQ03 = (MessageDsrQ03) ultimaMensagemEnviada;
		
		String tuboId = dsrQ03.getDspList().get(POSICAO_TUBO_ID).getDataLine();
		
		switch (ackQ03.getMsa().getAckCode())
		{
			case ACCEPTED:
				alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
				examesEnviadosPorSid.remove(tuboId);
				break;
			case ERROR:
			case REJECTED:
				fireExcecaoEncontrada("Erro ao enviar " + ((MessageDsrQ03) ultimaMensagemEnviada).getDspList().get(POSICAO_TUBO_ID));
				break;
		}
	}
        
        @Override
        protected void messageOruR01Recebida(MessageOruR01 oruR01)
        {
          
          MessageAckR01 ackR01 = new MessageAckR01();
          
          ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
          ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
          ackR01.getMsa().setTextMessage(MENSAGEM_ACEITA);
          ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
          Statement st = Conexao.getStatement();
	Statement st2 = Conexao.getStatement();
	
		try
		{
                        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() +
                                ParametrosGerais.getDigitosTuboRequisicao() +
                                ParametrosGerais.getDigitosTuboTubo();
                        String tuboId = oruR01.getObr().getPlacerOrderNumber();
                        
                        if (tuboId!=null && tuboId.length()==digitosCodigoTubo && Funcoes.isNumeric(tuboId))
                        {
                            String filCodigo =  tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                            String reqCodigo =  tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			
		
			//Seta todos os exames da mensagem para finalizado
			for (MessageSegmentObx obx : oruR01.getObxList())
			{
				String emiAlternativo = String.valueOf(obx.getObservationSubId());
                                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
				ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
				
				if (exame != null)
				{
					Map<String, Object> dados = new HashMap<String, Object>();
					List<String> flags = new ArrayList<String>();
					
					if(obx.getAbnormalFlag() != null)
					{
						flags.add(obx.getAbnormalFlag().toString());
					}
					
					//Resultado e repetição
                                        int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					String campo = "resultado_quantitativo";
					String resultado = "";
                                        switch (obx.getValueType())
					{
						case NUMERIC:
							campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
							resultado = obx.getObservationValue();
                                                        resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);
							resultado = resultado.replace('.', ',');
						break;
						case STRING:
							campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
							resultado = obx.getObservationValue();
						break;
					}
                                        
					dados.put(campo, resultado);
					
					//Resultado dos exames
                                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
				}
				else 
				{
					fireExcecaoEncontrada("Exame não encontrado. Filial: " +filCodigo+", Req: "+reqCodigo+", Rec: "+recCodigo+", Alternativo: "+emiAlternativo);
				}
			}
			
			Conexao.arquivaSQL();
                        
			fireAtualizarTabela();
                        }
		}
		catch (Exception e)
		{
			try
			{
				Conexao.anulaSQL();
			}
			catch (Exception e1)
			{
				
			}
			
			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		finally
		{
			Conexao.fecharStatement(st, st2);
		}
		
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}
	
  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
      String data, String hora, String rackposition, String prioridade,
      String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
      String rec_codigo, String pac_exames, String acao) {
    return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, null);
  }
  
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade,
            String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao,HashMap<String,String> mapaParametros)
	{
            
		if (acao.equals("A")) //Sem acao de cancergencia no equipamento
		{
			Statement st = Conexao.getStatement();		
			try
			{

				for(String exame : exames.split(" "))
				{
					boolean curva = false;
					String recExame = recCodigo;
                                        int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					
					//Tratamento para curvas
					if (situacao == -1)
					{
						Integer recKodigo = BDUtil.getTuboFilho(filCodigo, reqCodigo, recCodigo, intCodigo, exame, mcoCodigo);
                                                if(recKodigo != null)
                                                {
                                                    if(BDUtil.existeDesmembramento(filCodigo, intCodigo, reqCodigo, recKodigo.toString(), exame, mcoCodigo))
                                                    {
                                                        curva = true;
                                                        ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(filCodigo, intCodigo, reqCodigo, recKodigo.toString(), exame, mcoCodigo);
                                                        if (exaPai != null && exaPai.length > 0)
                                                        {
                                                            situacao = BDUtil.getExmSituacao(filCodigo, intCodigo, reqCodigo, exaPai[0].getNomeExame(), mcoCodigo, recCodigo);
                                                            recExame = recKodigo.toString();
                                                        }
                                                    }
                                                }
					}
					
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recExame, exame, mcoCodigo, intCodigo, null, situacao < 2 ? 1 : 3, curva);
				}
				
				Conexao.arquivaSQL();		
				fireAtualizarTabela();
			}
			catch (Exception e)
			{
				try
				{
					Conexao.anulaSQL();
				}
				catch (SQLException e1) {}
					
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
			finally
			{
				Conexao.fecharStatement(st);
			}
		}
		return null;
	}
	
	@Override
	protected void enviaMensagem(String id, Message mensagem)
	{
		try
		{
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setSendingApplication("urit");
			mensagem.getMsh().setSendingFacility("8030");
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setApplicationAckType(MessageSegmentMsh.ApplicationAckType.SAMPLE_RESULT);
			mensagem.getMsh().setCharacterSet("ASCII");
			mensagem.setId(id);
			
			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;
			
			//Monta a mensagem
			String msg = messageParser.messageToText(mensagem, fieldSeparator);
						
			getPortaCOM().write(msg);
		}
		catch (IOException e)
		{
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}
	public final void messageSegmentToText(MessageSegment messageSegment, char fieldSeparator, StringBuilder text)
	{
		final String[] fields = messageSegment.getFields();
			
		text.append(messageSegment.getType().toString());
		
		for (int i=0; i<fields.length; i++)
		{
			text.append(fieldSeparator);
			
			if (fields[i] != null)
			{
				text.append(fields[i]);
			}
		}
		
		text.append(fieldSeparator);
	}
	
	public final void messageToText(Message message, char fieldSeparator, StringBuilder builder)
	{
		
                builder.append('\n');
		for (MessageSegment messageSegment : message.getMessageSegments())
		{
			messageSegmentToText(messageSegment, fieldSeparator, builder);
			builder.append('\r');
		}
	}        
        
        public final String messageToText(Message message, char fieldSeparator)
	{
		final StringBuilder builder = new StringBuilder();
		messageToText(message, fieldSeparator, builder);
		return builder.toString();
	}
        
	@Override  
	public void messageQryQ02Recebida(MessageQryQ02 qryQ02)
	{
		
		String messageId = qryQ02.getMsh().getMessageControlId();
		
		//Monta mensagem de erro
		MessageQckQ02 qckQ02 = new MessageQckQ02();
		
		qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		qckQ02.getMsa().setTextMessage(MENSAGEM_ACEITA);
		qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		
		qckQ02.getErr().setErrorCode(0);
		
		qckQ02.getQak().setQueryTag("SR");
		
                try
                {
                    //Busca exame
                    if(Funcoes.textoVazio(qryQ02.getQrd().getWhoSubjectFilter()))
                    {
                        fireExcecaoEncontrada("Mensagem recebida pelo aparelho não possui ID do tubo.");
                    }
                    String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
                    if (tuboId != null)
                    {
                        tuboId = tuboId.trim();
                    }
                    int digitosCodigoTubo =     ParametrosGerais.getDigitosTuboFilial() +
                                                ParametrosGerais.getDigitosTuboRequisicao() +
                                                ParametrosGerais.getDigitosTuboTubo();
                    String filCodigo, reqCodigo, recCodigo;
                    

                    if(tuboId != null && !tuboId.trim().isEmpty() && tuboId !="null" && Funcoes.isNumeric(tuboId) && tuboId.length() == digitosCodigoTubo)
                    { 


                        filCodigo =  tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        reqCodigo =  tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                        recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
		
                            Object[] req = null;
                            StringBuilder examesFilho = new StringBuilder();
                            PanelAbaAbstrata aba = null;

                            //ABA 1
                            req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS); //id do tubo encontrado
                            aba = equipamento.getTab(0);
                            String exames = "";

                            if (req != null)
                            {
                                    exames = (String) req[aba.getColIndice("Exame")];
                            }

                            //ABA 2
                            //Se não encontrou a requisição então tenta buscar o tubo da requisição (id do tubo não encontrado)
                            if (req == null)
                            {
                                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                                    aba = equipamento.getTab(1);

                                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
                                    if(Funcoes.textoVazio(exames) && req !=null && ! Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo))
                                    {
                                        exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                                    }
                            }

                            //ABA 3
                            if (req == null)
                            {

                                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                                    aba = equipamento.getTab(2);


                                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
                                    if(Funcoes.textoVazio(exames) && req !=null && ! Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo))
                                    {
                                        exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                                    }
                            }

                            //Se não encontrou requisição então envia erro
                            if (req == null)
                            {
                                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);

                                    enviaMensagem(messageId, qckQ02);
                            }
                            else
                            {
                                    final String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                                    final String intCodigo = (String) req[aba.getColIndice("Interface")];
                                    String pacNome = (String) req[aba.getColIndice("Paciente")];
                                    final String pacIdade = (String) req[aba.getColIndice("Ide")];
                                    final String pacSexo = (String) req[aba.getColIndice("S")];
                                    final String recTuboPai = (String) req[aba.getColIndice("Tubo")];
                                    final String data = TempoUtil.getCurrentDateBr();
                                    final String hora = TempoUtil.getCurrentTime();				


                                    List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
                                    for (String string : exames.trim().split(" ", 0))
                                    {
                                            examesDaRequisicao.add(new ExameMaterial(string, new Integer(mcoCodigo)));
                                    }

                                    Date dataColeta = null;
                                    List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

                                    //Seleciona os examespara enviar se o tuboId for valido
                                    for (ExameMaterial exame : examesDaRequisicao)
                                    {
                                            if (dataColeta == null)
                                            {
                                                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                                            }


                                            Statement stSituacao = Conexao.getStatement();
                                            int situacao;
                                            try {
                                                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                                            } finally {
                                                    Conexao.fecharStatement(stSituacao);
                                            }
                                            boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());


                                            if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo))
                                            {
                                                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                                                    if ((situacao != 0 && situacao != 1) || curva)
                                                    {
                                                            if (curva) //Se é curva
                                                            {
                                                                    //Envia os filhos pendentes cujo tubo é o tubo consultado
                                                                    for(ExameMaterial exameFilho : examesFilhos)
                                                                    {
                                                                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),  exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                                                            String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

                                                                            if(
                                                                                                                            (sitFilho == 0 ||
                                                                                sitFilho == 1 ||
                                                                                sitFilho == 3) &&
                                                                                Funcoes.preencheZero(tuboFilho,ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)
                                                                            )
                                                                            {
                                                                                    examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                                                                    examesParaEnviar.add(exameFilho);
                                                                            }
                                                                    }
                                                            }
                                                            else
                                                            {
                                                                    //Envia somente os filhos com situação 3
                                                                    for (ExameMaterial exameFilho : examesFilhos)
                                                                    {
                                                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),  exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                                                        if(sitFilho == 3)
                                                                        {
                                                                                examesParaEnviar.add(exameFilho);
                                                                        }
                                                                    }
                                                            }
                                                    }
                                                    else
                                                    {
                                                            examesParaEnviar.addAll(examesFilhos);
                                                    }

                                            }
                                            else
                                            {
                                                    if (situacao == 0 ||
                                                    situacao == 1 ||
                                                    situacao == 3)
                                                    {
                                                            examesParaEnviar.add(exame);
                                                    }
                                            }
                                    }

                                    Set<String> tests = new HashSet<String>();

                                    for (ExameMaterial exameParaEnviar : examesParaEnviar)
                                    {
                                            String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                                            if (test == null || test.trim().isEmpty())
                                            {
                                                    System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                                            }
                                            else
                                            {
                                                    tests.add(test);
                                            }
                                    }	

                                    //Não possui nenhum exame para enviar
                                    if (tests.isEmpty())
                                    {
                                            qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                                            enviaMensagem(messageId, qckQ02);
                                            fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                                    }
                                    //Possui pelo menos um exame para enviar
                                    else
                                    {
                                            InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                                            exame.setInterface(intCodigo);

                                            if (!Funcoes.preencheZero(recTuboPai,ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim()))
                                            {
                                                    exame.setTuboPai(recTuboPai);
                                                    exame.setExamesFilho(examesFilho.toString().trim());
                                                    exame.setCurva(true);
                                            }

                                            examesEnviadosPorSid.put(tuboId, exame);
                                            examesEnviadosPorMid.put(messageId, exame);
                                            pacNome = StringUtil.removerAcentos(pacNome);

                                            if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
                                            {
                                                pacNome = pacNome.substring(0, 30);
                                            }

                                            //Monta a mensagem de OK
                                            MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
                                            dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                                            dsrQ03.getMsa().setTextMessage(MENSAGEM_ACEITA);
                                            dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
                                            dsrQ03.getMsa().setMessageControlId(tuboId);
                                            dsrQ03.getMsh().setSequenceNumber(tuboId);
                                            dsrQ03.getErr().setErrorCode(0);
                                            dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                                            dsrQ03.getQak().setQueryTag("SR");
                                            dsrQ03.getQrd().setQueryDate(new Date());
                                            dsrQ03.getQrd().setQueryFormatCode("R");
                                            dsrQ03.getQrd().setQueryPriority("D");
                                            dsrQ03.getQrd().setQueryId(-1);
                                            dsrQ03.getQrd().setQuantityLimitedRequest("RD");
                                            dsrQ03.getQrd().setWhoSubjectFilter(tuboId);
                                            dsrQ03.getQrd().setWhatSubjectFilter("OTH");
                                            dsrQ03.getQrd().setQueryResultsLevel("T");
                                            dsrQ03.getQrf().setWhereSubjectFilter("8030");
                                            Date dtStart = Calendar.getInstance().getTime();
                                            Date dtEnd = Calendar.getInstance().getTime();
                                            dtStart.setSeconds(0);
                                            dtStart.setHours(0);
                                            dtStart.setMinutes(0);
                                            dtEnd.setSeconds(59);
                                            dtEnd.setHours(23);
                                            dtEnd.setMinutes(59);
                                            dsrQ03.getQrf().setWhenDataStart(dtStart);
                                            dsrQ03.getQrf().setWhenDataEnd(dtEnd);
                                            dsrQ03.getQrf().setWhichDateQualifier("RCT");
                                            dsrQ03.getQrf().setWhichDateStatusQualifier("COR");
                                            dsrQ03.getQrf().setDateSelectionQualifier("ALL");
                                            dsrQ03.addDsp(new MessageSegmentDsp(tuboId));      					//SID
                                            dsrQ03.addDsp(new MessageSegmentDsp(tuboId));      					//SID
                                            dsrQ03.addDsp(new MessageSegmentDsp("serum"));                      //Código mat.
                                            dsrQ03.addDsp(new MessageSegmentDsp(pacNome));             			//Nome Paciente - DONE
                                            dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));      				//Sexo Paciente - DONE 
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp());
                                            dsrQ03.addDsp(new MessageSegmentDsp(Funcoes.formataData("yyyy-MM-dd", new Date()))); //Data coleta - DONE    
                                            dsrQ03.addDsp(new MessageSegmentDsp("N"));      					//Fase (falha na amostra)
                                            dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(tests.size())));
                                            StringBuilder tmp = null;

                                            int seq = 1;
                                            for(String test: tests)
                                            {
                                                    tmp = new StringBuilder();
                                                    tmp.append(seq++).append("^");
                                                    tmp.append(test).append("^^^^");
                                                    dsrQ03.addDsp(new MessageSegmentDsp(tmp.toString()));
                                            }

                                            dsrQ03.getDsc().setContinuationPointer(-1);

                                            enviaMensagem(messageId, dsrQ03);
                                    }
                            }
                        }
                        else
                        {
                            qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                            enviaMensagem(messageId, qckQ02);
                        }
                }
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}
	
	@Override
	public void teste()
	{
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 0, 0, null, new String[]{ "Query", "ACK", "Resultado", "EOT", "ENK"}, null);
		
		if (op == 0) query();
		else if (op == 1)
                {                    
                    try
                    {
                        getPortaCOM().write(String.valueOf('\u0005'));
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
		else if (op == 2) resultado();
		else if (op == 3)
                {
                    try
                    {
                        getPortaCOM().write(String.valueOf('\u0005'));
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
		else if (op == 4)
                {
                    try
                    {
                        getPortaCOM().write(String.valueOf('\u0005'));
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
	}
	
	private void query()
	{
		final String req = JOptionPane.showInputDialog("Informe o código ");
				
		final StringBuilder tmp = new StringBuilder();
		
		tmp.append("[SB]MSH|^~\\&|urit|8030|||20221207104155||QRY^Q02|20221207104155|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("QRD|20221207104155|R|D|0|||RD|" + req + "|OTH|||T|[CR]");
		tmp.append("QRF|8030|||||RCT|COR|ALL||[CR]");
	 	tmp.append("[EB][CR]");
		
		parse(TestesInterface.arruma(tmp.toString()));
	}
	
	private void resultado()
	{
		JOptionPane.showInputDialog("Informe o código ");
		
		final StringBuilder tmp = new StringBuilder();
		
		tmp.append("[SB]MSH|^~\\&|urit|8030|||20150813101730||ORU^R01|201508130001|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|1||0101131704||||0|||||0|||||||||||||||||||[CR]");
		tmp.append("OBR|1||201508130001|urit^8030|N||2015-08-13|||||||||||||||||||||||||||||||||||||||[CR]");
		tmp.append("OBX|1|NM|1|CREAT_K|0.27|mg/dL|0.70-1.30|N|||F||0.0024|2015-08-13||Server||[CR]");
		tmp.append("[EB][CR]");
		
		tmp.setLength(0);
		
		tmp.append("[SB]MSH|^~\\&|urit|8030|||20120830103931||ORU^R01|1|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|1||||null||0|M|||||||||||||||||||||||[CR]");
		tmp.append("OBR|1|null|201208290001|urit^8030|N||2012-08-29||||||||other0|||||||||||||||||||||||||||||||[CR]");
		tmp.append("OBX|1|NM|1|ALB|11.8|g/l|35.0-55.0|N|||F||0.3279|2012-08-29||Server||[CR]");
		tmp.append("OBX|2|NM|2|APOA_1|1.43|g/L|0.73-1.69|N|||F||0.3767|2012-08-29||Server||[CR]");
		tmp.append("OBX|3|NM|3|LDL_C|4.47|mmol/L|2.07-3.10|N|||F||0.7833|2012-08-29||Server||[CR]");
		tmp.append("OBX|4|NM|4|GGT|7939|U/L|0-50|N|||F||-7.0474|2012-08-29||Server||[CR]");
		tmp.append("[EB][CR]");
	
		parse(TestesInterface.arruma(tmp.toString()));
	}
}
