/*
 * Parses ASTM order and result records from the urine analyzer into a per-sample map and writes
 * that map to the LIS database. An order record first saves any exam still held in exame_atual. It
 * then splits the sample code into branch, requisition and tube parts and looks up the LIS exam.
 * If a lookup fails, the parser reports an exception and leaves exame_atual null, so the following
 * result records are ignored. Each result record maps the instrument's test code to a LIS field
 * key, then either normalizes the value or loads the referenced PNG as Base64, and it also
 * collects flag descriptions. salvaExame strips the key fields and updates every exam of the
 * requisition with the collected values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexun3000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//SysmexUn3000
public class RecordParser extends ASTMRecordParser {
    
    private static final String FLAGS = "flags";
    /**
     * Maps test codes as the instrument sends them (the text after ^^^ in the test ID) to the keys
     * stored in the exam map. WBC Clumps and M-WBC Clumps feed the same key, so a later record
     * overwrites the earlier one.
     */
    protected Map<String, String> campos = new HashMap<>();
    /**
     * Maps flag codes from result field 7 to the text added to the exam's flags list; codes not
     * listed here add nothing.
     */
    private Map<String, String> flagsUn3000 = new HashMap<>();
    
    /**
     * Key of the most recent result stored; cleared when an exam is saved.
     */
    protected String lastField = "";
    
    /**
     * Folder holding the PNG files that image results refer to, given at construction.
     */
    private String caminhoDaImagem = "";
    
    public RecordParser(InterfaceASTMListener equip, String caminhoDaImagem) {
        super(equip);
        campos.put("C-URO", "URO");
        campos.put("C-BLD", "SAN");
        campos.put("C-BIL", "BIL");
        campos.put("C-KET", "CET");
        campos.put("C-GLU", "GLI");
        campos.put("C-PRO", "PRO");
        campos.put("C-PH", "p.H");
        campos.put("C-NIT", "NIT");
        campos.put("C-LEU", "LEU");
        campos.put("C-CRE", "CRE");
        campos.put("C-ALB", "ALB");
        campos.put("C-P/C", "PRO_CRE_PC");
        campos.put("C-A/C", "PRO_CRE_AC");
        campos.put("C-S.G.(Ref)", "DEN");
        campos.put("C-COLOR", "COL");
        campos.put("C-CLOUD", "CLOUD");
        campos.put("RBC", "hemacias");
        campos.put("EC", "celulas_epiteliais");
        campos.put("Squa.EC", "EPI_ESC");
        campos.put("Non SEC", "EPI_NAO_ESC");
        campos.put("Tran.EC", "TRANS_ESC");
        campos.put("RTEC", "CEL_TUB_R");
        campos.put("CAST", "CILIN");
        campos.put("Hy.CAST", "cilindro_hialino");
        campos.put("Path.CAST", "pathological_casts");
        campos.put("BACT", "bacteriuria");
        campos.put("X'TAL", "crystals");
        campos.put("YLC", "yeast_like_cells");
        campos.put("SPERM", "spermatozoa");
        campos.put("MUCUS", "muco");
        campos.put("WBC", "wbc");
        campos.put("WBC Clumps", "WBC_AGLO_VIS");
        campos.put("M-RBCs", "RBC_VISUAL");
        campos.put("M-WBCs", "WBC_VISUAL");
        campos.put("M-WBC Clumps", "WBC_AGLO_VIS");
        campos.put("M-Squa.EC", "CEL_EPI_ESC_VIS");
        campos.put("M-Tran. EC", "CEL_TRAN_ESC_VIS");
        campos.put("M-RTEC", "CEL_TUB_R_VIS");
        campos.put("M-Hy. Casts", "CIL_HIA_VIS");
        campos.put("M-Mucus", "MUCO_VIS");
        campos.put("M-Bacteria", "BAC_VIS");
        campos.put("M-Yeast", "LEV_VIS");
        campos.put("M-Sperma", "ESP_VIS");
        campos.put("M-Casts", "CIL_VIS");
        
        campos.put("SF_DSS_PxSF_FSC_P", "sf_dss_pxsf_fsc_p");
        campos.put("HIST_SF_FSC_P", "hist_sf_fsc_p");
        campos.put("CW_SSH_AxCW_FSC_W", "cw_ssh_axcw_fsc_w");
        campos.put("CW_FLL_AxCW_FSC_W", "cw_fll_axcw_fsc_w");
        campos.put("CB_FLH_PxCB_FSC_P", "cb_flh_pxcb_fsc_p");
        campos.put("SF_FLL_WxSF_FLL_A", "sf_fll_wxsf_fll_a");
        campos.put("CW_FLH_PxCW_FSC_P", "cw_flh_pxcw_fsc_p");
        campos.put("CW_SSH_PxCW_FLL_P", "cw_ssh_pxcw_fll_p");
        campos.put("HIST_CW_SSH_P", "hist_cw_ssh_p");
        
        flagsUn3000.put("W", "Low reliability");
        flagsUn3000.put("A", "Analysis error");
        flagsUn3000.put("HH", "Abnormal coloring (low)");
        flagsUn3000.put("H", "Positive");
        flagsUn3000.put(">", "Abnormal coloring (high)");
        this.caminhoDaImagem = caminhoDaImagem;
    }
    
    @Override
	protected void trataOrderRecord(String orderRecord) throws Exception {
        // A new order closes the previous sample, so a sample's results are written when the next
        // order record begins.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(orderRecord);
        exame_atual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        // recupera o SystemSampleId
        String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sysSampleId = equip.parseOrderSystemSID(instSID);
        String reqCodigo = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // The sample ID field takes precedence; the ID is taken from the parsed system sample ID
        // only when that field is missing or empty.
        if (reqCodigo == null || reqCodigo.equals("")) {
            reqCodigo = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);
        }        
        // The code must be numeric. Otherwise the results are reported as belonging to an unknown
        // requisition and are discarded by leaving exame_atual null.
        try {
            Long.parseLong(reqCodigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(reqCodigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // atualiza o tamanho do codigo da requisicao (preenchendo com zeros a esquerda)
        int qtde = ParametrosGerais.getDigitosTuboFilial() +
                          ParametrosGerais.getDigitosTuboRequisicao() +
                          ParametrosGerais.getDigitosTuboTubo();
        // Example: with 2 branch, 6 requisition and 2 tube digits, qtde is 10, and 123456 becomes
        // 0000123456.
        reqCodigo = Funcoes.preencheZero(reqCodigo, qtde);

        String rackId = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rackPos = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack R1 at position 3 gives R1-3; without a rack ID, only the position is stored, and it
        // may be null.
        String pos = rackPos != null ? "-" + rackPos : "";
        exame_atual.put("rack_position", rackId != null ? new StringBuilder(rackId).append(pos).toString() : rackPos);

        // recupera informacoes
        String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
        // Continuing the example 0000123456 gives branch 00, tube 56 and requisition 001234, the
        // middle digits.
        reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
        // Both LIS lookups below use the alternative exam code URI.
        String emiAlternativo = "URI";
        String intCodigo = equip.getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

        if (intCodigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo + " amostra não interfaciada ou já exportada");
            exame_atual = null;
            return;
        }
        
        // verifica o codigo dentro do mapeamento no banco
        ExameMaterial exame = equip.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
        // The keys are stored before the exam check, but a null exam still discards the whole map.
        exame_atual.put(INT_CODIGO, intCodigo);
        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, recCodigo);
        exame_atual.put(REQ_CODIGO, reqCodigo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
            exame_atual = null;
            return;
        }        
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

    }

    @Override
    protected void trataResultRecord(String resultRecord) throws SQLException {
        // Results that follow a rejected order are ignored until the next order record.
        if (exame_atual == null) {
            return;
        }
        String actionCode = (String)exame_atual.get(ACTION_CODE);
        String reportType = (String)exame_atual.get(REPORT_TYPE);
        // Action code Q or report type X discards the whole sample, not just this result, because
        // exame_atual is cleared.
        if (actionCode != null && actionCode.equals("Q")) {
            exame_atual = null;
            return;
        }
        if (reportType != null && reportType.equals("X")) {
            exame_atual = null;
            return;
        }
        
        Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(resultRecord);
        String campoUrina = resultFields.get(3);
        String resultado = resultFields.get(4);
        String campoFlag = resultFields.get(7);
        
        if(!Funcoes.textoVazio(campoUrina)) {
        	// Example: the test ID ^^^C-GLU^1 yields C-GLU, which campos maps to GLI; a code
        	// absent from campos yields null.
        	campoUrina = campoUrina.substring(campoUrina.indexOf("^^^")+3);
        	campoUrina = campoUrina.substring(0,campoUrina.indexOf("^"));
        	campoUrina = campos.get(campoUrina);
        }
        
        // A value naming a .png file is replaced by the image content. Any other value has its
        // dots turned into commas and then goes through trataResultado.
        if(resultado.contains(".png")) {
        	resultado = trataResultadoImagem(resultado);
        } else {
        	resultado = resultado.replaceAll("\\.", ",");
            resultado = trataResultado(resultado);
        }
        
        trataFlags(campoUrina, campoFlag);        
        
        // A later result with the same key overwrites the earlier value.
        exame_atual.put(campoUrina, resultado);
        lastField = campoUrina;
    }

	/**
	 * Returns the Base64 text of the referenced image, or an empty string when the file is
	 * missing, lies outside the folder or cannot be read.
	 */
	private String trataResultadoImagem(String resultado) {

		String nomeImagem = resultado;

		// Keeps the name from the first PNG onward, then turns &S& into ^ and &E& into &, and
		// drops ^RAW. For example, xPNG_01.png&S&RAW becomes PNG_01.png.
		int indexPNG = nomeImagem.indexOf("PNG");
		if (indexPNG != -1) {
			nomeImagem = nomeImagem.substring(indexPNG);
		}
		nomeImagem = nomeImagem.replace("&S&", "^").replace("&E&", "&").replace("^RAW", "");

		if ((!(Funcoes.textoVazio(caminhoDaImagem)))
				|| (!(Funcoes.textoVazio(nomeImagem)))) {
			try {
				File pastaImagens = new File(caminhoDaImagem + File.separator).getCanonicalFile();
				File arquivoImagem = new File(caminhoDaImagem + File.separator + nomeImagem).getCanonicalFile();
				// Canonical paths resolve .. segments, so a name that climbs out of the image
				// folder is refused.
				if (!arquivoImagem.toPath().startsWith(pastaImagens.toPath())) {
					return "";
				}
				if (arquivoImagem.exists() && arquivoImagem.isFile()) {
					byte[] imagemBytes = Files.readAllBytes(arquivoImagem.toPath());
					return Base64.getEncoder().encodeToString(imagemBytes);
				} else {
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {
			return "";
		}
	}
    
    /**
     * Expects a ^ in the value and keeps only the text before it, then pads a bare decimal comma:
     * ,5^x gives 0,5 and 3,^x gives 3,0.
     */
    private String trataResultado(String res) {
    	String resultado = res.replace("\\.", ",");    	
    	
    	resultado = resultado.substring(0, resultado.indexOf("^"));
    	
        // completa com zero quando o resultado começa ou termina com vírgula
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',') {
            resultado = resultado + "0";
        }
        return resultado;
    }

    /**
     * Records each flagged result once, as field and description; for example, flag H on GLI adds
     * GLI - Positive. The list lives under the flags key of the current exam map.
     */
    private void trataFlags(String campoUrina, String campoFlag) {

        if (flagsUn3000.containsKey(campoFlag)) {
            ArrayList<String> flagsList = (ArrayList<String>) exame_atual.computeIfAbsent(FLAGS, k -> new ArrayList<>());
            String campo = campoUrina + " - " + flagsUn3000.get(campoFlag);
            if (!flagsList.contains(campo)) {
                flagsList.add(campo);
            }
        }

    }
    
    
    
    /**
     * Removes the identifying and order keys so that dados holds only results plus any flags list.
     * It then applies them to every exam of the requisition through two shared statements.
     */
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        String filCodigo = (String)dados.remove(FIL_CODIGO);
        String intCodigo = (String)dados.remove(INT_CODIGO);
        String reqCodigo = (String)dados.remove(REQ_CODIGO);
        String recCodigo = (String)dados.remove(REC_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        lastField = "";
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
        for (BDExame exame:exames) {
        	List<String> flagsAux = new ArrayList<String>();
            // Flags are read from exame_atual, which is the same map as dados when salvaExame is
            // called from trataOrderRecord.
            if (exame_atual.containsKey(FLAGS)) {
                flagsAux = (ArrayList<String>)exame_atual.get(FLAGS);
            }
            equip.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo,
                    exame.getExame(), exame.getMaterial(), intCodigo, dados, flagsAux);
        }
        Conexao.fecharStatement(st, st2);
    }
    
    
}
