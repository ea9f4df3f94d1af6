/*
 * Categories a file can be classed as, from Unknown through media, documents, archives, contacts
 * and calendars to Directory.
 */
package com.beltevia.mlwg3.files;

public enum FileType
{
    Unknown,
    Subtitle,
    Audio,
    Audio_Ex,
    Video,
    Video_Ex,
    Picture,
    Picture_Ex,
    PDF,
    Word,
    Excel,
    PowerPoint,
    Keynotes,
    Pages,
    Numbers,
    Text,
    Html,
    Zip,
    Apk,
    Contacts,
    Calendar,
    Directory
}
