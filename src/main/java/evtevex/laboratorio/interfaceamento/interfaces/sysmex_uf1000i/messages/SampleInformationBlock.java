/*
 * Cuts one fixed-width text record into named string fields by character position and keeps them
 * for reading and replacing through getters and setters. The constructor hands the whole record to
 * the parent block first, then walks a running offset from index 48 up to index 186, so every
 * field sits at a fixed column. The text must be at least 186 characters long, or substring throws
 * StringIndexOutOfBoundsException. Values are stored exactly as cut, padding included, and none is
 * parsed into a number or date.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages;

public class SampleInformationBlock  extends BlocoComum{
	/**
	 * Each field holds the raw slice of the record at its column, with the width set by the
	 * constructor: analysisDate is 8 characters, for example, and CommentREVIEW is 40.
	 */
	private String 
	sampleDistinctionCode,
	analysisDate,
	analysisTime,
	rackNo,
	tubePosition,
	sampleNo,
	iDReaderInformation,
	sex,
	reviewFlag,
	errorFlag,
	iDReadError,
	sampleNoAttribute,
	urineCollectionDate,
	urineCollectionTime,
	source,
	color,
	clarity,
	sEDchAnalysisUrineVolume,
	bACchAnalysisUrineVolume,
	sEDchRawDataCount,
	bACchRawDataCount,
	totalNumberofSEDchParticle,
	totalNumberofBACchParticle,
	flagRBC,
	flagWBC,
	flagEC,
	flagCAST,
	flagBACT,
	flagCOND,
	flag,
	CommentREVIEW;
	
	/**
	 * The fields are read strictly in this order because each slice starts where the previous one
	 * ended, so inserting, removing or resizing one field shifts every field after it.
	 */
	public SampleInformationBlock(String message) {
		super(message);
		// Indexes 0 to 47 are not read here, so the first field of this block is the single
		// character at index 48.
		int pos = 48;
		// substring(pos++, pos) takes exactly one character because Java evaluates the arguments
		// left to right: with pos at 48 the call becomes substring(48, 49), and pos is left at 49.
		sampleDistinctionCode = message.substring(pos++,pos);
		// Multi-character fields save the start, advance pos by the width and cut between the two,
		// so analysisDate spans indexes 49 to 56 and analysisTime spans 57 to 62.
		int analysisDateI = pos;
		pos += 8;
		analysisDate = message.substring(analysisDateI,pos);
		int analysisTimeI = pos;
		pos += 6;
		analysisTime = message.substring(analysisTimeI,pos);
		int rackNoI = pos;
		pos += 6;
		rackNo = message.substring(rackNoI,pos);
		int tubePositionI = pos;
		pos += 2;
		tubePosition = message.substring(tubePositionI,pos);
		int sampleNoI = pos;
		// The sample number is 15 characters at indexes 71 to 85, and any padding in the record
		// stays in the string.
		pos += 15;
		sampleNo = message.substring(sampleNoI,pos);
		// Six one-character fields follow back to back at indexes 86 to 91, each taken with the
		// same post-increment idiom.
		iDReaderInformation = message.substring(pos++,pos);
		sex = message.substring(pos++,pos);
		reviewFlag = message.substring(pos++,pos);
		errorFlag = message.substring(pos++,pos);
		iDReadError = message.substring(pos++,pos);
		sampleNoAttribute = message.substring(pos++,pos);
		int urineCollectionDateI = pos;
		pos += 8;
		urineCollectionDate = message.substring(urineCollectionDateI,pos);
		int urineCollectionTimeI = pos;
		// The collection time is 5 characters at indexes 100 to 104, one fewer than the 6 used for
		// analysisTime.
		pos += 5;
		urineCollectionTime = message.substring(urineCollectionTimeI,pos);
		source = message.substring(pos++,pos);
		color = message.substring(pos++,pos);
		clarity = message.substring(pos++,pos);
		// Four 5-character counts and then two 6-character totals fill indexes 108 to 139; they
		// stay strings, so callers must parse them and handle blanks themselves.
		int sEDchAnalysisUrineVolumeI = pos;
		pos += 5;
		sEDchAnalysisUrineVolume = message.substring(sEDchAnalysisUrineVolumeI,pos);
		int bACchAnalysisUrineVolumeI = pos;
		pos += 5;
		bACchAnalysisUrineVolume = message.substring(bACchAnalysisUrineVolumeI,pos);
		int sEDchRawDataCountI = pos;
		pos += 5;
		sEDchRawDataCount = message.substring(sEDchRawDataCountI,pos);
		int bACchRawDataCountI = pos;
		pos += 5;
		bACchRawDataCount = message.substring(bACchRawDataCountI,pos);
		int totalNumberofSEDchParticleI = pos;
		pos += 6;
		totalNumberofSEDchParticle = message.substring(totalNumberofSEDchParticleI,pos);
		int totalNumberofBACchParticleI = pos;
		pos += 6;
		totalNumberofBACchParticle = message.substring(totalNumberofBACchParticleI,pos);
		// Six one-character flags sit at indexes 140 to 145.
		flagRBC = message.substring(pos++,pos);
		flagWBC = message.substring(pos++,pos);
		flagEC = message.substring(pos++,pos);
		flagCAST = message.substring(pos++,pos);
		flagBACT = message.substring(pos++,pos);
		flagCOND = message.substring(pos++,pos);
		// The last field is 40 characters at indexes 146 to 185, which makes 186 the minimum
		// record length; anything after index 185 is ignored.
		int CommentREVIEWI = pos;
		pos += 40;
		CommentREVIEW = message.substring(CommentREVIEWI,pos);
		
		
	}
	/**
	 * Getters return the stored slice unchanged, and setters replace it without checking width or
	 * content, so a value set here need not fit the record layout.
	 */
	public String getSampleDistinctionCode() {
		return sampleDistinctionCode;
	}
	public void setSampleDistinctionCode(String sampleDistinctionCode) {
		this.sampleDistinctionCode = sampleDistinctionCode;
	}
	public String getAnalysisDate() {
		return analysisDate;
	}
	public void setAnalysisDate(String analysisDate) {
		this.analysisDate = analysisDate;
	}
	public String getAnalysisTime() {
		return analysisTime;
	}
	public void setAnalysisTime(String analysisTime) {
		this.analysisTime = analysisTime;
	}
	public String getRackNo() {
		return rackNo;
	}
	public void setRackNo(String rackNo) {
		this.rackNo = rackNo;
	}
	public String getTubePosition() {
		return tubePosition;
	}
	public void setTubePosition(String tubePosition) {
		this.tubePosition = tubePosition;
	}
	public String getSampleNo() {
		return sampleNo;
	}
	public void setSampleNo(String sampleNo) {
		this.sampleNo = sampleNo;
	}
	public String getiDReaderInformation() {
		return iDReaderInformation;
	}
	public void setiDReaderInformation(String iDReaderInformation) {
		this.iDReaderInformation = iDReaderInformation;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getReviewFlag() {
		return reviewFlag;
	}
	public void setReviewFlag(String reviewFlag) {
		this.reviewFlag = reviewFlag;
	}
	public String getErrorFlag() {
		return errorFlag;
	}
	public void setErrorFlag(String errorFlag) {
		this.errorFlag = errorFlag;
	}
	public String getiDReadError() {
		return iDReadError;
	}
	public void setiDReadError(String iDReadError) {
		this.iDReadError = iDReadError;
	}
	public String getSampleNoAttribute() {
		return sampleNoAttribute;
	}
	public void setSampleNoAttribute(String sampleNoAttribute) {
		this.sampleNoAttribute = sampleNoAttribute;
	}
	public String getUrineCollectionDate() {
		return urineCollectionDate;
	}
	public void setUrineCollectionDate(String urineCollectionDate) {
		this.urineCollectionDate = urineCollectionDate;
	}
	public String getUrineCollectionTime() {
		return urineCollectionTime;
	}
	public void setUrineCollectionTime(String urineCollectionTime) {
		this.urineCollectionTime = urineCollectionTime;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getClarity() {
		return clarity;
	}
	public void setClarity(String clarity) {
		this.clarity = clarity;
	}
	public String getsEDchAnalysisUrineVolume() {
		return sEDchAnalysisUrineVolume;
	}
	public void setsEDchAnalysisUrineVolume(String sEDchAnalysisUrineVolume) {
		this.sEDchAnalysisUrineVolume = sEDchAnalysisUrineVolume;
	}
	public String getbACchAnalysisUrineVolume() {
		return bACchAnalysisUrineVolume;
	}
	public void setbACchAnalysisUrineVolume(String bACchAnalysisUrineVolume) {
		this.bACchAnalysisUrineVolume = bACchAnalysisUrineVolume;
	}
	public String getsEDchRawDataCount() {
		return sEDchRawDataCount;
	}
	public void setsEDchRawDataCount(String sEDchRawDataCount) {
		this.sEDchRawDataCount = sEDchRawDataCount;
	}
	public String getbACchRawDataCount() {
		return bACchRawDataCount;
	}
	public void setbACchRawDataCount(String bACchRawDataCount) {
		this.bACchRawDataCount = bACchRawDataCount;
	}
	public String getTotalNumberofSEDchParticle() {
		return totalNumberofSEDchParticle;
	}
	public void setTotalNumberofSEDchParticle(String totalNumberofSEDchParticle) {
		this.totalNumberofSEDchParticle = totalNumberofSEDchParticle;
	}
	public String getTotalNumberofBACchParticle() {
		return totalNumberofBACchParticle;
	}
	public void setTotalNumberofBACchParticle(String totalNumberofBACchParticle) {
		this.totalNumberofBACchParticle = totalNumberofBACchParticle;
	}
	public String getFlagRBC() {
		return flagRBC;
	}
	public void setFlagRBC(String flagRBC) {
		this.flagRBC = flagRBC;
	}
	public String getFlagWBC() {
		return flagWBC;
	}
	public void setFlagWBC(String flagWBC) {
		this.flagWBC = flagWBC;
	}
	public String getFlagEC() {
		return flagEC;
	}
	public void setFlagEC(String flagEC) {
		this.flagEC = flagEC;
	}
	public String getFlagCAST() {
		return flagCAST;
	}
	public void setFlagCAST(String flagCAST) {
		this.flagCAST = flagCAST;
	}
	public String getFlagBACT() {
		return flagBACT;
	}
	public void setFlagBACT(String flagBACT) {
		this.flagBACT = flagBACT;
	}
	public String getFlagCOND() {
		return flagCOND;
	}
	public void setFlagCOND(String flagCOND) {
		this.flagCOND = flagCOND;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getCommentREVIEW() {
		return CommentREVIEW;
	}
	/**
	 * The parameter differs from the field only by its capital C, so the assignment reaches the
	 * field without a this prefix.
	 */
	public void setCommentREVIEW(String commentREVIEW) {
		CommentREVIEW = commentREVIEW;
	}
	
}
