package evtevex.laboratorio.util.impressao;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * Classe para impressao de etiquetas de tubo
 *
 */
public class ImprimirEtiquetasColetaTriagem {

    /**
     * Adds one exam to the label at pos, or to the next matching label when the tube is full,
     * appending a new label if none matches. Returns the same list it was given. Example: capacity
     * 10, used 7, volume 4 leaves 3 free, which is less than 4, so the exam moves on. Volume 3
     * would fit, and used would become 10.
     */
    private static ArrayList<Etiqueta> adicionaTubo(ArrayList<Etiqueta> lista, int tipoEtiqueta, int pos, String tubo, String exame, int codigoMaterial, String descricaoMaterial, String abrv, int qtde, double volume,
            double capacidade, String codigoRequisicaoTubo, String nomePaciente, String nomeSocialPaciente, Date dataNascimento, int codigoFilial, String descricaoFilial, String unidadeRecipiente, int codigoSetor,
            String descricaoSetor, String siglaSetor, Timestamp dataHora, String descricaoTubo,
            String codigoColeta, String descricaoColeta, int codigoConvenio, String razaoConvenio, String fantasiaConvenio, Timestamp dataHoraAtual,
            double peso, double altura, String idade, String jejum, String diurese,
            String tempoDiurese, boolean gestante, String descricaoMaterialColetado, boolean urgente,
            Timestamp dataHoraTriagem, String razaoSocialPaciente, String cnpjPaciente, String proprietarioPaciente,
            String sifPaciente, String descricaoProduto, String dataFabricacaoProduto, String numeroRegistroProduto,
            String temperaturaColetaProduto, String numeroLoteProduto, String dataValidadeProduto, String marcaProduto,
            String lacreProduto, String lacreContraProvaProduto, String lacreContraProvaEmpresaProduto, String documentoReferenciaProduto,
            String temperaturaRecebimentoProduto, String tipoRecebimentoProduto, int qtdeAmostrasProduto, double qtdeUnidadeProduto,
            String unidadeProduto, String embalagemProduto, Date dataEntrega,
            Date dataRecebimentoProduto,
            String localColetaProduto, Time horaRecebimentoProduto, String requisicaoPrincipalMultiguia, String requisicoesMultiguia,
            String matricula, double volumeMinimo, String codigoDestino, String descricaoDestino, String coletaExame,
            String areaProduto, String observacao, String codigoAlaHospital, String descricaoAlaHospital, String quartoHospital, String leitoHospital,
            int codigoLabExternoPadrao, String descricaoLabExternoPadrao, String adicionalLabExternoPadrao, 
            String codigoTuboComAdicionalLabExterno, boolean preparoEspecial, String codigoPaciente, int idadeRequisicao, String anoMesRequisicao,
            String nomeEstacao, String responsavelPacienteRequisicao, String cpfResponsavelPacienteRequisicao, Boolean incapacitadoPacienteRequisicao, String responsavelPaciente,
            String cpfResponsavelPaciente, Boolean incapacitadoPaciente, 
                                           String dadosClinicosRequisicao, String guiaRequisicao, String codigoUsuarioAbertura, String nomeUsuarioAbertura,
            boolean isSaoMarcos, String conservacaoExame, String diasConservacaoExame,
            String temperaturaInicialConservacaoExame, String temperaturaFinalConservacaoExame, String periodoGestacionalRequisicao, String cpfPaciente,
            String perguntasRequisicao, String caracteristicasSanitariasProdutoRequisicao, String senhaWebPaciente, String senhaWebRequisicao,
            String codigoRequisicaoWeb, boolean tuboPrimario, 
                                         boolean utilizarCapacidadeTuboPrimario, String codigosTodosExames,
            Date dataHoraRequisicao, boolean exameRecoletaSolicitada, String nomeMaePaciente) {

        // pos must be a valid index into lista. The label found there is the one checked first for
        // free capacity.
        Etiqueta e = lista.get(pos);
        double capacidadeTubo = 0;
        double volumeUtilizado = 0;
        double novoVolume = 0;
    
        capacidadeTubo = e.capacidadeRecipiente;
        volumeUtilizado = e.volumeUtilizadoRecipiente;

        // A zero or negative volume counts as 0, so the exam is added without using any capacity.
        if (volume > 0) {
            novoVolume = volume;
        }

        // A primary tube on a collection label ignores its capacity unless
        // utilizarCapacidadeTuboPrimario is set. Zero is then read below as "no limit".
        if (isEtiquetaColeta(tipoEtiqueta) && tuboPrimario && !utilizarCapacidadeTuboPrimario){
           capacidadeTubo = 0;
        }
        // Capacidade zero indica tubo sem limite; caso contrario verifica se o volume ainda cabe no tubo
        if (capacidadeTubo != 0 && (!(capacidadeTubo > 0) || !(capacidadeTubo - volumeUtilizado >= novoVolume))) {
            // In this mode an overflowing exam still goes onto the same label, and the used volume
            // is not increased.
            if(isSaoMarcos){
               StringBuilder bufFinalExame = new StringBuilder(e.codigosExames);
               bufFinalExame.append(Funcoes.preencheVazio(exame, 6, 2));

               StringBuilder bufFinalPreparoEspecial = new StringBuilder(e.exameIdentificaPreparoEspecial);
               // A special-preparation code is padded to 5 and followed by "*", while other codes
               // are padded to 6, so each entry keeps the same width.
               bufFinalPreparoEspecial.append(Funcoes.preencheVazio(exame, preparoEspecial ? 5 : 6, 2)).append(preparoEspecial ? "*" : "");
               if (!e.codigosExames.contains(Funcoes.preencheVazio(exame, 6, 2))) {
                  e.codigosExames = bufFinalExame.toString();
                  e.exameIdentificaPreparoEspecial = bufFinalPreparoEspecial.toString();
               }                  
               // exameParaRecoleta gets every exam, repeats included, even when codigosExames
               // already lists the code.
               e.exameParaRecoleta.add(new ExameAdicionado(exame, codigoMaterial));
               if(!e.necessitaPreparoEspecial && preparoEspecial){
                  e.necessitaPreparoEspecial = preparoEspecial;
               }
            } else { //tratamento padrao
                // The search starts after pos, so recursion only moves forward through the list.
                int auxpos = localizar(pos + 1, codigoSetor, tubo, lista, tipoEtiqueta, codigoMaterial, tuboPrimario);
                // No later matching label was found, so a new one is appended. Its sequence number
                // is lista.size() + 1, taken before the add.
                if (auxpos < 0) {
                    //Insere primeira ocorrencia desse mnemonico na etiqueta
                    Etiqueta etiqueta = new Etiqueta(tubo, Funcoes.preencheVazio(exame, 6, 2), codigoMaterial, descricaoMaterial, abrv, qtde, volume,
                                                     capacidade, codigoRequisicaoTubo, nomePaciente,nomeSocialPaciente, dataNascimento,
                                                     codigoFilial, descricaoFilial, unidadeRecipiente, codigoSetor, descricaoSetor,
                                                     siglaSetor, dataHora, descricaoTubo,
                                                     codigoColeta, descricaoColeta, codigoConvenio,
                                                     razaoConvenio, fantasiaConvenio, dataHoraAtual, peso, altura,
                                                     idade, jejum, diurese, tempoDiurese,
                                                     gestante, descricaoMaterialColetado, urgente, dataHoraTriagem,
                                                     razaoSocialPaciente, cnpjPaciente,
                                                     proprietarioPaciente, sifPaciente,
                                                     descricaoProduto, dataFabricacaoProduto, numeroRegistroProduto,
                                                     temperaturaColetaProduto, numeroLoteProduto,
                                                     dataValidadeProduto, marcaProduto, lacreProduto,
                                                     lacreContraProvaProduto, lacreContraProvaEmpresaProduto, documentoReferenciaProduto,
                                                     temperaturaRecebimentoProduto, tipoRecebimentoProduto,
                                                     qtdeAmostrasProduto, qtdeUnidadeProduto, unidadeProduto,
                                                     embalagemProduto, dataEntrega,
                                                     dataRecebimentoProduto, horaRecebimentoProduto, localColetaProduto,
                                                     requisicaoPrincipalMultiguia, requisicoesMultiguia,
                                                     matricula, volumeMinimo, lista.size() + 1, codigoDestino, descricaoDestino, coletaExame,
                                                     areaProduto, observacao, codigoAlaHospital, descricaoAlaHospital, quartoHospital, leitoHospital, 
                                                     codigoLabExternoPadrao, descricaoLabExternoPadrao, adicionalLabExternoPadrao, 
                                                     codigoTuboComAdicionalLabExterno, preparoEspecial, codigoPaciente, idadeRequisicao, anoMesRequisicao,
                                                     nomeEstacao, responsavelPacienteRequisicao, cpfResponsavelPacienteRequisicao, incapacitadoPacienteRequisicao, responsavelPaciente,
                                                     cpfResponsavelPaciente, incapacitadoPaciente, 
                                                     dadosClinicosRequisicao, guiaRequisicao, codigoUsuarioAbertura, nomeUsuarioAbertura,
                                                     periodoGestacionalRequisicao, cpfPaciente,
                                                     perguntasRequisicao, caracteristicasSanitariasProdutoRequisicao, senhaWebPaciente, senhaWebRequisicao, 
                                                     codigoRequisicaoWeb, codigosTodosExames,
                                                     dataHoraRequisicao, exameRecoletaSolicitada, nomeMaePaciente);
                    // The constructor does not receive the conservation fields, so they are set
                    // here. Later exams that fit append to them with " - ".
                    etiqueta.setConservacaoExame(conservacaoExame);
                    etiqueta.setDiasConservacaoExame(diasConservacaoExame);
                    etiqueta.setTemperaturaInicialConservacaoExame(temperaturaInicialConservacaoExame);
                    etiqueta.setTemperaturaFinalConservacaoExame(temperaturaFinalConservacaoExame);
                    // Kept in step with the else branch below, so a new label lists its first exam
                    // the same way a shared one does.
                    etiqueta.exameParaRecoleta.add(new ExameAdicionado(exame, codigoMaterial));
                    lista.add(etiqueta);
                } else {
                    //Existe pelo menos mais uma ocorrencia desse mnemonico na etiqueta, ou seja, outra guia ou requisicao
                    lista = adicionaTubo(lista, tipoEtiqueta, auxpos, tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume,
                                         capacidade, codigoRequisicaoTubo, nomePaciente,nomeSocialPaciente, dataNascimento, codigoFilial,
                                         descricaoFilial, unidadeRecipiente, codigoSetor, descricaoSetor,
                                         siglaSetor, dataHora, descricaoTubo,
                                         codigoColeta, descricaoColeta, codigoConvenio,
                                         razaoConvenio, fantasiaConvenio, dataHoraAtual, peso, altura,
                                         idade, jejum, diurese, tempoDiurese,
                                         gestante, descricaoMaterialColetado, urgente, dataHoraTriagem,
                                         razaoSocialPaciente, cnpjPaciente,
                                         proprietarioPaciente, sifPaciente,
                                         descricaoProduto, dataFabricacaoProduto, numeroRegistroProduto,
                                         temperaturaColetaProduto, numeroLoteProduto,
                                         dataValidadeProduto, marcaProduto, lacreProduto,
                                         lacreContraProvaProduto, lacreContraProvaEmpresaProduto, documentoReferenciaProduto,
                                         temperaturaRecebimentoProduto, tipoRecebimentoProduto,
                                         qtdeAmostrasProduto, qtdeUnidadeProduto, unidadeProduto,
                                         embalagemProduto, dataEntrega, dataRecebimentoProduto,
                                         localColetaProduto, horaRecebimentoProduto, requisicaoPrincipalMultiguia,
                                         requisicoesMultiguia,
                                         matricula, volumeMinimo, codigoDestino, descricaoDestino, coletaExame,
                                         areaProduto, observacao, codigoAlaHospital, descricaoAlaHospital, quartoHospital, leitoHospital,
                                         codigoLabExternoPadrao, descricaoLabExternoPadrao, adicionalLabExternoPadrao, 
                                         codigoTuboComAdicionalLabExterno, preparoEspecial, codigoPaciente, idadeRequisicao, anoMesRequisicao,
                                         nomeEstacao, responsavelPacienteRequisicao,cpfResponsavelPacienteRequisicao, incapacitadoPacienteRequisicao, responsavelPaciente,
                                         cpfResponsavelPaciente, incapacitadoPaciente, 
                                         dadosClinicosRequisicao, guiaRequisicao, codigoUsuarioAbertura, nomeUsuarioAbertura,
                                         isSaoMarcos, conservacaoExame, diasConservacaoExame,
                                         temperaturaInicialConservacaoExame, temperaturaFinalConservacaoExame, periodoGestacionalRequisicao, cpfPaciente,
                                         perguntasRequisicao, caracteristicasSanitariasProdutoRequisicao, senhaWebPaciente, senhaWebRequisicao, 
                                         codigoRequisicaoWeb, tuboPrimario, utilizarCapacidadeTuboPrimario, codigosTodosExames,
                                         dataHoraRequisicao, exameRecoletaSolicitada, nomeMaePaciente);
                }
            }            
        } else {


            // Only this branch adds volume. Overflowing exams never change the used volume of
            // label e.
            e.volumeUtilizadoRecipiente = volumeUtilizado + novoVolume;

            StringBuilder bufFinalExame = new StringBuilder(e.codigosExames);
            // This one buffer is reused for all four fields, and each block clears it before
            // writing.
            StringBuilder bufConservacao = new StringBuilder();
            // A conservation field is extended only when the label already holds a value. If it is
            // empty, the new exam's value is not stored.
            if(!Funcoes.textoVazio(e.getConservacaoExame())){
             bufConservacao.delete(0,bufConservacao.length());
             bufConservacao.append(e.getConservacaoExame()).append(" - ").append(conservacaoExame);
             e.setConservacaoExame(bufConservacao.toString());
            }
            if(!Funcoes.textoVazio(e.getDiasConservacaoExame())){
             bufConservacao.delete(0,bufConservacao.length());
             bufConservacao.append(e.getDiasConservacaoExame()).append(" - ").append(diasConservacaoExame);
             e.setDiasConservacaoExame(bufConservacao.toString());
            }
             if(!Funcoes.textoVazio(e.getTemperaturaInicialConservacaoExame())){
             bufConservacao.delete(0,bufConservacao.length());
             bufConservacao.append(e.getTemperaturaInicialConservacaoExame()).append(" - ").append(temperaturaInicialConservacaoExame);
             e.setTemperaturaInicialConservacaoExame(bufConservacao.toString());
            }
            if(!Funcoes.textoVazio(e.getTemperaturaFinalConservacaoExame())){
           bufConservacao.delete(0,bufConservacao.length());
            bufConservacao.append(e.getTemperaturaFinalConservacaoExame()).append(" - ").append(temperaturaFinalConservacaoExame);
             e.setTemperaturaFinalConservacaoExame(bufConservacao.toString());
            }
                        
            // The recollection flag is sticky: once true, a later false never clears it.
            e.setExameRecoletaSolicitada(!e.isExameRecoletaSolicitada() && exameRecoletaSolicitada
                                         ? exameRecoletaSolicitada : e.isExameRecoletaSolicitada());

            // The buffer is built first but only stored below if the padded code is not already on
            // the label.
            bufFinalExame.append(Funcoes.preencheVazio(exame, 6, 2));

            StringBuilder bufFinalPreparoEspecial = new StringBuilder(e.exameIdentificaPreparoEspecial);
            bufFinalPreparoEspecial.append(Funcoes.preencheVazio(exame, preparoEspecial ? 5 : 6, 2)).append(preparoEspecial ? "*" : "");
            // This is a substring test on the concatenated codes, so a code that appears anywhere
            // in the string counts as present. When it matches, both codigosExames and
            // exameIdentificaPreparoEspecial are left unchanged.
            if (!e.codigosExames.contains(Funcoes.preencheVazio(exame, 6, 2))) {
                e.codigosExames = bufFinalExame.toString();
                e.exameIdentificaPreparoEspecial = bufFinalPreparoEspecial.toString();
            }
            e.exameParaRecoleta.add(new ExameAdicionado(exame, codigoMaterial));
            // The special-preparation flag only goes from false to true, so one such exam marks
            // the whole label.
            if(!e.necessitaPreparoEspecial && preparoEspecial){
                e.necessitaPreparoEspecial = preparoEspecial;
            }            
        }
        return lista;
    }
    
    /**
     * Returns the extra tube code for the external lab from the XML text. codigoTuboLis is tried
     * first and codigoEtiquetaApoio second. An empty xml gives "".
     */
    private static String getCodigoAdicionalTuboLabExterno(String xml){
      String retorno = "";
      if(!Funcoes.textoVazio(xml)){
        boolean isEnviarTuboConcent = false;
        boolean isEnviarTuboEvtevex = false;
        //Se nao existe a informacao, o envio eh considerado habilitado
        isEnviarTuboConcent = xml.contains("enviarTuboLis") ? StringUtil.getBoolean(xml,"enviarTuboLis") : true;
        if(isEnviarTuboConcent){
           // A value that is read but empty does not stop the search. The next source is tried,
           // and if it is disabled the empty value is returned.
           retorno = StringUtil.getValor(xml, "codigoTuboLis");
           if(!Funcoes.textoVazio(retorno)){
              return retorno;
           }
        }
        //Se nao existe a informacao, o envio eh considerado habilitado
        isEnviarTuboEvtevex = xml.contains("enviarEtiquetaApoio") ? StringUtil.getBoolean(xml,"enviarEtiquetaApoio") : true;
        if(isEnviarTuboEvtevex){
           retorno = StringUtil.getValor(xml, "codigoEtiquetaApoio");
           if(!Funcoes.textoVazio(retorno)){
              return retorno;
           }
        }
      }
      // Reached when both sources are disabled or empty. It returns whatever was read last, or ""
      // if nothing was read.
      return retorno;
    }

}
