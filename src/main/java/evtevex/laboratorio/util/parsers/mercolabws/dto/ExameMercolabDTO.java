/*
 * Turns the XML text of one exam into a tree of DTOs: criaObjetoExame reads the exam code and
 * description, then each material, each formato inside it and each campo inside a formato, plus
 * the dadosAdicionais blocks and the formato_pdf flag. Single values come from StringUtil.getValor
 * and repeated blocks from StringUtil.getValores, so the DTO nesting follows the tag nesting.
 * isXmlValido separately checks for a materiais block with a non-blank formatos block. The
 * old-exam flag and XML are never set by the parser and stay false and null unless a caller sets
 * them.
 */
package evtevex.laboratorio.util.parsers.mercolabws.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExameMercolabDTO {
    
    private String codigoExame;
    
    private String descricaoExame;
    
    /**
     * Starts as an empty list, so an exam built without materials yields an empty list rather than
     * null; criaObjetoExame replaces it with the list it builds.
     */
    private List<MaterialMercolabDTO> materialMercolab = new ArrayList<MaterialMercolabDTO>();
    
    /**
     * Starts empty; criaObjetoExame only replaces it when at least one dadosAdicionais block was
     * read, otherwise this initial list is kept.
     */
    private List<DadosAdicionaisMercolabDTO> dadosAdicionaisMercolab = new ArrayList<DadosAdicionaisMercolabDTO>();

    private boolean isExameAntigo;
    
    private String xmlExameAntigo;

    /**
     * Set by criaObjetoExame to true only when the formato_pdf tag reads exactly "SIM".
     */
    private boolean formatoPDF;
    
    /**
     * Tag names used by criaObjetoExame to read each campo inside a formato block.
     */
    public static final String TAG_CAMPO = "campo";
    
    public static final String TAG_ID_CAMPO = "idCampo";
    
    public static final String TAG_NOME_CAMPO = "nomeCampo";
    
    public static final String TAG_UNIDADE_MEDIDA = "unidadeMedida";
    
    public static final String TAG_VALOR_REFERENCIA = "valorReferencia";
    
    public static final String TAG_METODOLOGIA = "metodologia";
    
    /**
     * Método responsável por retornar o material DTO selecionado atraves da descrição recebida.
     * Se nenhum material tiver a descrição, retorna um material novo e vazio.
     * @param materiais
     * @param materialSelecionado - descrição do material procurado
     */
    public MaterialMercolabDTO getMaterialSelecionado(List<MaterialMercolabDTO> materiais, String materialSelecionado) {
        // The fresh DTO is the fallback result; it is replaced only by the first list element
        // whose description matches ignoring case, e.g. "Sangue" matches "SANGUE". The search uses
        // only the arguments, not this instance's materials.
        MaterialMercolabDTO materialDto = new MaterialMercolabDTO();
        
        for (MaterialMercolabDTO material : materiais) {
            if (material.getDescricaoMaterial().equalsIgnoreCase(materialSelecionado)) {
                materialDto = material;

                return materialDto;
            }
        }
        
        return materialDto;
    }
    
    public String getCodigoExame() {
        return codigoExame;
    }

    public void setCodigoExame(String codigoExame) {
        this.codigoExame = codigoExame;
    }

    public String getDescricaoExame() {
        return descricaoExame;
    }

    public void setDescricaoExame(String descricaoExame) {
        this.descricaoExame = descricaoExame;
    }

    public List<MaterialMercolabDTO> getMaterialMercolab() {
        return materialMercolab;
    }

    public void setMaterialMercolab(List<MaterialMercolabDTO> materialMercolab) {
        this.materialMercolab = materialMercolab;
    }

    public void setDadosAdicionaisMercolab(List<DadosAdicionaisMercolabDTO> dadosAdicionaisMercolab) {
        this.dadosAdicionaisMercolab = dadosAdicionaisMercolab;
    }

    public List<DadosAdicionaisMercolabDTO> getDadosAdicionaisMercolab() {
        return dadosAdicionaisMercolab;
    }

    public boolean isExameAntigo() {
        return isExameAntigo;
    }

    public void setExameAntigo(boolean isExameAntigo) {
        this.isExameAntigo = isExameAntigo;
    }

    public String getXmlExameAntigo() {
        return xmlExameAntigo;
    }

    public void setXmlExameAntigo(String xmlExameAntigo) {
        this.xmlExameAntigo = xmlExameAntigo;
    }
    
    public boolean isFormatoPDF() {
        return formatoPDF;
    }

    public void setFormatoPDF(boolean formatoPDF) {
        this.formatoPDF = formatoPDF;
    }

    /**
     * Verifica se o XML do exame possui o campo Materiais contendo
     * o atributo Formatos preenchido.
     * 
     * @param xmlExame - String XML Objeto de um exame
     * @return boolean - true se Materiais e Formatos estiverem preenchidos.
     */
    public static boolean isXmlValido(String xmlExame) {
        // Both levels must be present and non-blank after trim, so a missing materiais block or a
        // whitespace-only formatos gives false. The formatos lookup runs on the materiais text
        // only, so a formatos tag elsewhere in the exam does not count.
        String materiais = StringUtil.getValor(xmlExame, "materiais");
        
        if (materiais != null && materiais.trim().length() > 0) {
            String formatos = StringUtil.getValor(materiais, "formatos");
            
            if (formatos != null && formatos.trim().length() > 0) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * A null XML returns a DTO with null codes, the initial empty lists and formatoPDF false; any
     * other text, even without the expected tags, is parsed tag by tag.
     */
    public static ExameMercolabDTO criaObjetoExame(String xmlExameMercolab) {
        
        ExameMercolabDTO exameDTO = new ExameMercolabDTO();
        
        if (xmlExameMercolab != null) {
                exameDTO.setCodigoExame(StringUtil.getValor(xmlExameMercolab, "codigoExame"));
                exameDTO.setDescricaoExame(StringUtil.getValor(xmlExameMercolab, "descricaoExame"));
                
                /*Pega todas as ocorrencias de um determinado campo, nesse caso o (material)
                  retornando um array com todos os campos encontrados */
                String[] materiais = StringUtil.getValores(xmlExameMercolab, "material");
                List<MaterialMercolabDTO> materiaisDto = new ArrayList<MaterialMercolabDTO>();
                
                // Each material block becomes one MaterialMercolabDTO in source order, with its
                // formatos parsed from that material's text only, so formatos of different
                // materials stay apart.
                for (int i = 0; i < materiais.length; i++) {
                    MaterialMercolabDTO materialDto = new MaterialMercolabDTO();
                    String material = materiais[i];
                    
                    materialDto.setDescricaoMaterial(StringUtil.getValor(material, "descricaoMaterial"));
                    materialDto.setMetodo(StringUtil.getValor(material, "metodo"));
                    
                    String[] formatos = StringUtil.getValores(material, "formato");
                    
                    List<FormatosMercolabDTO> formatosDto = new ArrayList<FormatosMercolabDTO>();
                    
                    for (int j = 0; j < formatos.length; j++) {
                        FormatosMercolabDTO formatoDto = new FormatosMercolabDTO();
                        String formato = formatos[j];
                        
                        formatoDto.setCodigoFormato(StringUtil.getValor(formato, "codigoFormato"));
                        formatoDto.setNomeFormato(StringUtil.getValor(formato, "nomeFormato"));
                        
                        String[] campos = StringUtil.getValores(formato, ExameMercolabDTO.TAG_CAMPO);
                        List<CamposExameMercolabDTO> camposDto = new ArrayList<CamposExameMercolabDTO>();
                        
                        // Campos are read from the formato text, so each FormatosMercolabDTO holds
                        // just the fields declared inside its own formato tag.
                        for (int k = 0; k < campos.length; k++) {
                            CamposExameMercolabDTO campoDto = new CamposExameMercolabDTO();
                            String campo = campos[k];
                            
                            campoDto.setIdCampo(StringUtil.getValor(campo, ExameMercolabDTO.TAG_ID_CAMPO));
                            campoDto.setNomeCampo(StringUtil.getValor(campo, ExameMercolabDTO.TAG_NOME_CAMPO));
                            campoDto.setUnidadeMedida(StringUtil.getValor(campo, ExameMercolabDTO.TAG_UNIDADE_MEDIDA));
                            campoDto.setValorReferencia(StringUtil.getValor(campo, ExameMercolabDTO.TAG_VALOR_REFERENCIA));
                            campoDto.setObrigatorio(StringUtil.getValor(campo, "obrigatorio"));
                            
                            camposDto.add(campoDto);
                        }
                        
                        formatoDto.setCamposExameMercolab(camposDto);
                        formatosDto.add(formatoDto);
                    }
                    
                    materialDto.setFormatosMercolab(formatosDto);
                    materiaisDto.add(materialDto);
                }

                exameDTO.setMaterialMercolab(materiaisDto);
                
                List<DadosAdicionaisMercolabDTO> dadosAdicionaisDto = new ArrayList<DadosAdicionaisMercolabDTO>();
                String[] dadosAdicionais = StringUtil.getValores(xmlExameMercolab, "dadosAdicionais");
                
                for (int i = 0; i < dadosAdicionais.length; i++) {
                    String dadoAdicional = dadosAdicionais[i];
                    DadosAdicionaisMercolabDTO dadosDto = new DadosAdicionaisMercolabDTO();
                    
                    // The code is read from the whole exam XML, not from the dadosAdicionais
                    // block, so every entry of this exam gets the same exam code.
                    dadosDto.setCodigoExame(StringUtil.getValor(xmlExameMercolab, "codigoExame"));
                    dadosDto.setInformacao(StringUtil.getValor(dadoAdicional, "informacao"));
                    dadosDto.setRespostas(StringUtil.getValor(dadoAdicional, "respostas"));
                    
                    dadosAdicionaisDto.add(dadosDto);
                }
                // Skipping the setter when nothing was read keeps the field's initial empty list.
                if (dadosAdicionaisDto.isEmpty() == false) {
                    exameDTO.setDadosAdicionaisMercolab(dadosAdicionaisDto);
                }

                // Case-sensitive: "SIM" gives true, while "sim", an empty value or a missing tag
                // gives false; equals is reached only when Funcoes.textoVazio reports the value as
                // not empty.
                boolean importaPdf = (!Funcoes.textoVazio(StringUtil.getValor(xmlExameMercolab, "formato_pdf")) && (StringUtil.getValor(xmlExameMercolab, "formato_pdf").equals("SIM")));
                exameDTO.setFormatoPDF(importaPdf);
        }
        
        return exameDTO;
    }
}
