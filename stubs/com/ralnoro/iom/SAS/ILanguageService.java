package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

/**
 * STAND-IN for the workspace server's language service: submits program text and reads back
 * the lines of its log.
 */
public interface ILanguageService {

    public void Submit(String program);

    /** Moves up to maxLines log lines, with their carriage controls and line types, into the holders. */
    public void FlushLogLines(int maxLines, CarriageControlSeqHolder carriageControls,
            LineTypeSeqHolder lineTypes, StringSeqHolder lines);
}
